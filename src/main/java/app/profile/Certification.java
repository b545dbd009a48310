/*
 * Holds one certification record as Serializable data that is filled through setters, with the
 * no-arg constructor leaving every field at its default. Only name, number, issuer, issuedAt,
 * expiresAt and expired can be read back here. The other fields can only be set.
 */
package app.profile;

import java.io.Serializable;

public class Certification implements Serializable {
    /**
     * Ints start at 0 and strings at null until their setters run.
     */
    private int id, year, month, day, duration;
    private String label, name, number, issueDate, issuer;

    private long issuedAt, expiresAt;

    /**
     * A stored flag: isExpired returns whatever setExpired gave it and never compares expiresAt
     * with the current time.
     */
    private boolean expired;

    private int status, points;

    /**
     * With no arguments, expired is false and issuedAt and expiresAt are 0 until set.
     */
    public Certification(){
    }

    public String getName() {
        return name;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public String getNumber() {
        return number;
    }

    public boolean isExpired() {
        return expired;
    }

    public long getIssuedAt() {
        return issuedAt;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public void setYear(int year) {
        this.year = year;
    }


    public void setMonth(int month) {
        this.month = month;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    /**
     * The parameter is stored as given; no unit conversion is done.
     */
    public void setIssuedAt(long time) {
        this.issuedAt = time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }
}
