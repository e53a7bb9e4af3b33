package com.zenvovio.afmass.data.model;

/**
 * A scanned code as stored under chokoa/<user id>/history. history holds the server's raw
 * answer for the code; the id is the database key and is not written.
 */
public class History {

    private String id;
    private String title;
    private String chokoaCode;
    private String history;

    public History() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChokoaCode() {
        return chokoaCode;
    }

    public void setChokoaCode(String chokoaCode) {
        this.chokoaCode = chokoaCode;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }
}
