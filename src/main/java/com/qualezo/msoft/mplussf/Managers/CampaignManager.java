/*
 * Enforces save-time campaign rules loaded through Campaign.find queries. checkSaveCampaign maps
 * the module to a campaign type and loads matching campaigns. If any exist, it shows a warning
 * dialog listing their codes, sends item clicks to the caller's listener and returns the codes.
 * checkComments takes the first campaign matching a type and product text and checks the
 * description against the rule in that campaign's code. It returns the campaign's Text2 message on
 * failure, or an empty string on success.
 */
package com.qualezo.msoft.mplussf.Managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.qualezo.msoft.mplussf.Models.Campaign;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.R;

import java.util.List;

public class CampaignManager {
    public static String[] checkSaveCampaign(Activity activity, DialogInterface.OnClickListener listener, Constants.Modules module) {
        int i = 0;
        // Any module other than Order, Sale or Cash falls back to save_arrival.
        String type = "save_arrival";

        if (module == Constants.Modules.Order) {
            type = "save_order";
        } else if (module == Constants.Modules.Sale) {
            type = "save_sale";
        } else if (module == Constants.Modules.Cash) {
            type = "save_cash";
        }

        // The type is concatenated into the query text; it can only be one of the four literals
        // above.
        List<Campaign> campaignList = Campaign.find(Campaign.class, "TYPE='" + type + "'");

        // Sized to the match count, so with no campaigns an empty array is returned and no dialog
        // appears.
        String[] dataSource = new String[campaignList.size()];

        if (campaignList.size() > 0) {
            for (Campaign campaign : campaignList) {
                dataSource[i] = campaign.getCode();
                i++;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    activity);

            builder.setTitle(activity.getString(R.string.warning));
            builder.setItems(dataSource,listener);
            builder.create();
            // Not cancelable, so the user must pick one of the listed codes to close the dialog.
            builder.setCancelable(false);
            builder.show();
        }
        return dataSource;
    }



    public static String checkComments(String invoiceOrLineDescription, String type, String productDescription, String productAddinitonalDescription) {

        // Text1='' lets a campaign with empty Text1 apply to every product; type is bound as one
        // parameter, so IN (?) matches only that single value.
        List<Campaign> list = Campaign.find(Campaign.class, " TYPE in (?) AND (Text1=? or Text1=? or Text1='' )",
                String.valueOf(type), String.valueOf(productDescription), String.valueOf(productAddinitonalDescription));

        if (list.size() > 0) {
            // Only the first match is used, in whatever order the query returns rows.
            Campaign campaign = list.get(0);
            String text = campaign.getCode();
            // A non-empty code holds a rule such as num:5 or str:3; an empty code only demands a
            // non-empty description.
            if (!text.equals("")) {
                if (!checkMinimumCommentLenght(text, invoiceOrLineDescription)) {
                    return list.get(0).getText2();
                }
            } else {
                if (invoiceOrLineDescription.equals(""))
                    return list.get(0).getText2();
            }
        }
        return "";
    }

    /**
     * Returns true when value satisfies the rule in numberFormat. With num:5, value must parse as
     * a long and have at least five characters, so 12345 passes while 123 or 12a45 fail; with
     * str:3, any value of three or more characters passes. A rule containing neither word passes
     * anything, and a missing or non-numeric length after the colon makes it fail.
     */
    private static boolean checkMinimumCommentLenght(String numberFormat, String value) {
        try {
            if (numberFormat.toLowerCase().contains("num")) {
                int minLength = Integer.parseInt(numberFormat.split(":")[1]);
                Long.parseLong(value);
                if (value.length() < minLength)
                    return false;
            } else if (numberFormat.toLowerCase().contains("str")) {
                int minLength = Integer.parseInt(numberFormat.split(":")[1]);
                if (value.length() < minLength)
                    return false;
            }

            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
