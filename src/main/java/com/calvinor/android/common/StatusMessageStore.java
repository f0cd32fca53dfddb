/*
 * Contract for an object that exposes a key string and saves a StatusMessage.
 */
package com.calvinor.android.common;

public interface StatusMessageStore {
    
    public String getKey();
    
    public void saveStatusMessage(StatusMessage vo);
}
