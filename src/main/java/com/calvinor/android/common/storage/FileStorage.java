package com.calvinor.android.common.storage;

/**
 * A named file store of the Application.
 */
public class FileStorage {
}
