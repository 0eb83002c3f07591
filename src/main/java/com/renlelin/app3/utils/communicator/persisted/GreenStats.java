/*
 * Holds one stats row with a numeric id, a name, a string, an integer and a from/to pair, all of
 * them nullable. The id stays null until GreenStatsDao inserts the row and copies the generated
 * rowid into it. attach only looks up the stats DAO and stores nothing, so unlike GreenSettings
 * this entity keeps no DAO reference.
 */
package com.renlelin.app3.utils.communicator.persisted;

import java.io.Serializable;

public class GreenStats implements Serializable {

    private Long id;
    private String name;
    private String sValue;
    private Integer iValue;
    private Integer fromValue;
    private Integer toValue;

    /**
     * Leaves id null, so an insert lets SQLite assign it.
     */
    public GreenStats() {
    }

    /**
     * The argument order matches cursor columns 0 to 5 as read by GreenStatsDao.readEntity.
     */
    public GreenStats(Long id, String name, String sValue, Integer iValue, Integer fromValue, Integer toValue) {
        this.id = id;
        this.name = name;
        this.sValue = sValue;
        this.iValue = iValue;
        this.fromValue = fromValue;
        this.toValue = toValue;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSValue() {
        return sValue;
    }

    public void setSValue(String sValue) {
        this.sValue = sValue;
    }

    public Integer getIValue() {
        return iValue;
    }

    public void setIValue(Integer iValue) {
        this.iValue = iValue;
    }

    public Integer getFromValue() {
        return fromValue;
    }

    public void setFromValue(Integer fromValue) {
        this.fromValue = fromValue;
    }

    public Integer getToValue() {
        return toValue;
    }

    public void setToValue(Integer toValue) {
        this.toValue = toValue;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(CommunicatorDaoSession daoSession) {
        if (daoSession != null) {
            daoSession.getStatsDao();
        }
    }

}
