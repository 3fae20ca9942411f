/*
 * Holds the title, the message and the activity class that NotificationAction shows and opens on
 * tap; MsgID is the fixed ID under which it posts.
 */
package com.pelsavio.directpass.notification;

class NotificationParam {

    static final int MsgID = 0x33AA;

    final Class<?> cls;
    final String title;
    final String message;

    NotificationParam(String title, String message, Class<?> cls) {
        this.cls = cls;
        this.title = title;
        this.message = message;
    }

    @Override
    public String toString() {
        return "NotificationParam [title=" + title + ", message=" + message + "]";
    }



}
