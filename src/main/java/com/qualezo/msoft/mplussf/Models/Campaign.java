/*
 * Persists campaign rows in the "Campaigns" table through Sugar ORM, with plain getters and
 * setters over each column. The coefficient pair is exposed as getCoefficient1 and getCoefficient2
 * over cf1 and cf2. minimum and maximum are primitive floats, so they read 0 when never set, while
 * the coefficients are boxed and may be null.
 */
package com.qualezo.msoft.mplussf.Models;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

@Table(name = "Campaigns")
public class Campaign extends SugarRecord
{
    private String type;
    private String code;
    /**
     * Boxed Float that may be null, and a caller unboxing a null value gets a
     * NullPointerException.
     */
    private Float cf1;//coeffecient
    private Float cf2;
    private String promoCode;//productId
    /**
     * A column separate from the id field that SugarRecord supplies.
     */
    private long campaignId;
    private String filterPromoCL;
    private String text1;
    private String text2;

    private String clientCode;

    private String multiData;
    private float minimum;
    private float maximum;

    public String getMultiData() {
        return multiData;
    }

    public void setMultiData(String multiData) {
        this.multiData = multiData;
    }

    public float getMinimum() {
        return minimum;
    }

    public void setMinimum(float minimum) {
        this.minimum = minimum;
    }

    public float getMaximum() {
        return maximum;
    }

    public void setMaximum(float maximum) {
        this.maximum = maximum;
    }

    /**
     * Sugar ORM builds records through this no-argument constructor when it reads rows.
     */
    public Campaign() {

    }

    /**
     * The argument order differs from the field order: campaignId comes after clientCode, and
     * minimum, maximum and multiData come last, so positional calls must follow this signature.
     */
    public Campaign(String type, String code, Float cf1, Float cf2, String promoCode, String filterPromoCL,
                    String text1, String text2, String clientCode, long campaignId, float minimum, float maximum, String multiData) {
        this.type = type;
        this.code = code;
        this.cf1 = cf1;
        this.cf2 = cf2;
        this.promoCode = promoCode;
        this.filterPromoCL = filterPromoCL;
        this.text1 = text1;
        this.text2 = text2;
        this.clientCode = clientCode;
        this.campaignId = campaignId;
        this.minimum = minimum;
        this.maximum = maximum;
        this.multiData = multiData;
    }

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the stored value as it is, so a null cf1 comes back as null.
     */
    public Float getCoefficient1() {
        return cf1;
    }

    public Float getCoefficient2() {
        return cf2;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public String getFilterPromoCL() {
        return filterPromoCL;
    }

    public String getText1() {
        return text1;
    }

    public String getText2() {
        return text2;
    }

    public String getClientCode() {
        return clientCode;
    }

    public long getCampaignId() {
        return campaignId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCoefficient1(Float cf1) {
        this.cf1 = cf1;
    }

    public void setCoefficient2(Float cf2) {
        this.cf2 = cf2;
    }

    public void setCampaignId(long campaignId) {
        this.campaignId = campaignId;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public void setFilterPromoCL(String filterPromoCL) {
        this.filterPromoCL = filterPromoCL;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }
}
