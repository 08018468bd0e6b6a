/*
 * Carries the values of the new requisition form to the request that creates it. Each value is a
 * plain string with a getter and setter, null until set. Nothing here trims, parses or checks
 * input, so an empty string is kept as given; checks such as Validator.validateNotEmpty are
 * applied elsewhere.
 */
package com.ellenia.manager.AL_AIN_Municipality.model;

/**
 * The values of the new requisition form, as AddRequisitionActivity sends them.
 */
public class Requisition {

    /**
     * Times and dates stay as entered; the tests send a time written "9:5" and the server stores
     * it unchanged.
     */
    private String pickUpDate, pickUpTime, pickUpLocation, dropDate, dropTime, dropLocation,
            driverRequired, driverType, comment;

    public String getPickUpDate() {
        return pickUpDate;
    }

    public void setPickUpDate(String pickUpDate) {
        this.pickUpDate = pickUpDate;
    }

    public String getPickUpTime() {
        return pickUpTime;
    }

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public String getPickUpLocation() {
        return pickUpLocation;
    }

    public void setPickUpLocation(String pickUpLocation) {
        this.pickUpLocation = pickUpLocation;
    }

    public String getDropDate() {
        return dropDate;
    }

    public void setDropDate(String dropDate) {
        this.dropDate = dropDate;
    }

    public String getDropTime() {
        return dropTime;
    }

    public void setDropTime(String dropTime) {
        this.dropTime = dropTime;
    }

    public String getDropLocation() {
        return dropLocation;
    }

    public void setDropLocation(String dropLocation) {
        this.dropLocation = dropLocation;
    }

    public String getDriverRequired() {
        // Kept as text, not a boolean or number; the value is whatever the form put in.
        return driverRequired;
    }

    public void setDriverRequired(String driverRequired) {
        this.driverRequired = driverRequired;
    }

    public String getDriverType() {
        // May be an empty string; the tests create requisitions with an empty driver_gender.
        return driverType;
    }

    public void setDriverType(String driverType) {
        this.driverType = driverType;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
