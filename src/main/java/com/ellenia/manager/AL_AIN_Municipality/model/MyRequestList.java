package com.ellenia.manager.AL_AIN_Municipality.model;

import java.util.ArrayList;

/**
 * The requisitions of one list answer and the server's total.
 */
public class MyRequestList {

    private ArrayList<MyRequest> alMyRequests = new ArrayList<>();
    private String total;

    public ArrayList<MyRequest> getAlMyRequests() {
        return alMyRequests;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
