/*
 * Abstract base type that declares no fields or methods.
 */
package com.calvinor.android.common;

public abstract class AbstractCommonBase {
}
