package com.zenvovio.afmass.data.model;

/**
 * A conversation as stored under threads/<user id>/<thread id>. The id is the database key;
 * the peer fields describe the other side.
 */
public class Thread {

    private String id;
    private String peerId;
    private String peerName;
    private String peerLastMessage;
    private String peerLogo;

    public Thread() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public String getPeerName() {
        return peerName;
    }

    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    public String getPeerLastMessage() {
        return peerLastMessage;
    }

    public void setPeerLastMessage(String peerLastMessage) {
        this.peerLastMessage = peerLastMessage;
    }

    public String getPeerLogo() {
        return peerLogo;
    }

    public void setPeerLogo(String peerLogo) {
        this.peerLogo = peerLogo;
    }
}
