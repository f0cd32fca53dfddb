/*
 * Holds one lottery draw, with name, term, time and balls stored as strings and set through
 * setters after construction. The no-argument constructor sets forLoad to true, while the byte
 * constructor leaves it false, and isForLoad lets callers tell the two apart.
 */
package com.calvinor.android.alottery.service;

import java.io.Serializable;

/**
 * 对于一次彩票的描述
 * 
 */
public class Lottery implements Serializable {

    private String name;

    private String term;

    private String time;

    private String balls;

    private boolean forLoad = false;

    private boolean loading = false;

    public Lottery() {
        forLoad = true;
    }

    /**
     * 创建普通的彩票记录，参数仅用于区分构造函数
     */
    public Lottery(byte marker) {
    }

    public final boolean isForLoad() {
        return forLoad;
    }

    public final boolean isLoading() {
        return loading;
    }

    public final String getName() {
        return name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final String getTerm() {
        return term;
    }

    public final void setTerm(final String term) {
        this.term = term;
    }

    public final String getTime() {
        return time;
    }

    public final void setTime(final String time) {
        this.time = time;
    }

    public final String getBalls() {
        return balls;
    }

    public final void setBalls(final String balls) {
        this.balls = balls;
    }
}
