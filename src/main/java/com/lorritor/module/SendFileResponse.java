package com.lorritor.module;

/**
 * Answer of "upload" and "file_upload": the name the server keeps the file under.
 */
public class SendFileResponse {
    public String filename;
}
