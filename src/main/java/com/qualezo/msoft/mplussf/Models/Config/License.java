package com.qualezo.msoft.mplussf.Models.Config;

/**
 * The company name and device id that Utils.GetLicenseModel reads from the stored licence.
 */
public class License {
    private String companyName;
    private String imei;

    public License(String companyName, String imei) {
        this.companyName = companyName;
        this.imei = imei;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getImei() {
        return imei;
    }
}
