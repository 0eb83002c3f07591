/*
 * Holds one settings row keyed by its name, with a string value, two numeric values and a from/to
 * pair, each of them nullable. The DAO fills the fields from a cursor and then calls attach. After
 * that, delete removes the row through that DAO. Calling delete on an instance that was never
 * attached throws.
 */
package com.renlelin.app3.utils.communicator.persisted;

import java.io.Serializable;

public class GreenSettings implements Serializable {

    private String name;
    private String sValue;
    private Integer iValue;
    private Long lValue;
    private Integer fromValue;
    private Integer toValue;

    /** Used for active entity operations. */
    private transient GreenSettingsDao myDao;

    /**
     * Leaves every field null, and hasKey in the DAO reports false until a name is set.
     */
    public GreenSettings() {
    }

    /**
     * The argument order matches cursor columns 0 to 5 as read by GreenSettingsDao.readEntity.
     */
    public GreenSettings(String name, String sValue, Integer iValue, Long lValue, Integer fromValue, Integer toValue) {
        this.name = name;
        this.sValue = sValue;
        this.iValue = iValue;
        this.lValue = lValue;
        this.fromValue = fromValue;
        this.toValue = toValue;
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

    public Long getLValue() {
        return lValue;
    }

    public void setLValue(Long lValue) {
        this.lValue = lValue;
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
        // Passing null detaches the entity, so a later delete throws DaoException.
        myDao = daoSession != null ? daoSession.getSettingsDao() : null;
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // The check runs first so that a detached entity fails with DaoException rather than a
        // NullPointerException on myDao.
        checkAttached();
        myDao.delete(this);
    }

    private void checkAttached() {
        if (myDao == null) {
            throw new org.greenrobot.greendao.DaoException("Entity is detached from DAO context");
        }
    }

}
