package com.qualezo.msoft.mplussf.Models.Cash;

import android.content.Context;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.qualezo.msoft.mplussf.Managers.PreferenceHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A cash card (cash desk) from the export's "cc" list, e.g. {"code": "K01"}. The list is not a
 * table: DataInserter.insertCashCards keeps the raw array in the "cashCards" preference.
 */
public class CashCard {
    public String code;

    public String getCode() {
        return code;
    }

    /**
     * Cards in server order. Never null: nothing stored gives an empty list.
     */
    public static List<CashCard> GetCashCards(Context context) {
        String jsonData = PreferenceHelper.getStringPreference(context, "cashCards", "[]");
        Type type = new TypeToken<List<CashCard>>() {
        }.getType();
        List<CashCard> cashCards = new Gson().fromJson(jsonData, type);
        return cashCards != null ? cashCards : new ArrayList<CashCard>();
    }
}
