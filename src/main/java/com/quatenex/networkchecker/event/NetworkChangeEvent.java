/*
 * An immutable event object carrying an integer network type code.
 */
package com.quatenex.networkchecker.event;

/**
 * 网络监听
 */
public class NetworkChangeEvent {
    public final int networkType;

    public NetworkChangeEvent(int networkType) {
        this.networkType = networkType;
    }
}
