package com.qualezo.msoft.mplussf.Managers;

import com.qualezo.msoft.mplussf.Models.Cash.CashCard;
import com.qualezo.msoft.mplussf.Models.Client.DeliveryAddress;
import com.qualezo.msoft.mplussf.Models.Comment;
import com.qualezo.msoft.mplussf.Models.PriceType;
import com.qualezo.msoft.mplussf.Models.RefPayment;
import com.qualezo.msoft.mplussf.Models.SpinnerItem;
import com.qualezo.msoft.mplussf.Models.WareHouse.MoveWareHouse;
import com.qualezo.msoft.mplussf.Models.WareHouse.WareHouses;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns lists of model records into SpinnerItem lists, one static method per model type, each
 * building a new list in input order. An empty input gives an empty list and a null input throws
 * NullPointerException. The first constructor argument is the record id for comments, delivery
 * addresses, payments and price types. For cash cards and warehouses it is the position counted
 * from 0, and for move warehouses the position counted from 1.
 */
public class Converter {
    /**
     * Passes the comment id, then its name twice.
     */
    public static List<SpinnerItem> commentToSpinnerItem(List<Comment> commentList) {
        ArrayList<SpinnerItem> result = new ArrayList<>();
        for (int i = 0; i < commentList.size(); i++) {
            Comment comment = commentList.get(i);
            SpinnerItem data = new SpinnerItem(comment.getId(), comment.getName(), comment.getName());
            result.add(data);
        }
        return result;
    }

    /**
     * Keys each item by its list position from 0 rather than an id and passes the card code twice,
     * so the key depends on the order of the input list.
     */
    public static List<SpinnerItem> cashCardToSpinnerItem(List<CashCard> cashCardList) {
        ArrayList<SpinnerItem> result = new ArrayList<>();
        for (int i = 0; i < cashCardList.size(); i++) {
            CashCard card = cashCardList.get(i);
            SpinnerItem data = new SpinnerItem(i, card.getCode(), card.getCode());
            result.add(data);
        }
        return result;
    }

    /**
     * Keys by position from 0; the second argument joins name and code, so name Main with code 01
     * gives Main(01), and the third is the bare code.
     */
    public static List<SpinnerItem> wareHouseToSpinnerItem(List<WareHouses> wareHousesList) {
        ArrayList<SpinnerItem> result = new ArrayList<>();
        for (int i = 0; i < wareHousesList.size(); i++) {
            WareHouses wareHouse = wareHousesList.get(i);
            SpinnerItem data = new SpinnerItem(i, wareHouse.getName() + "(" + wareHouse.getCode() + ")", wareHouse.getCode());
            result.add(data);
        }
        return result;
    }

    public static List<SpinnerItem> moveWareHouseToSpinnerItem(List<MoveWareHouse> moveWareHouseList) {
        ArrayList<SpinnerItem> result = new ArrayList<>();
        int i = 0;
        for (MoveWareHouse moveWareHouse : moveWareHouseList) {
            // Pre-increment starts keys at 1; name Van with number 7 gives the text "Van (7) "
            // with spaces around the brackets, and the bare number as third argument.
            SpinnerItem data = new SpinnerItem(++i, moveWareHouse.getName() + " (" + moveWareHouse.getNumber() + ") ", moveWareHouse.getNumber());
            result.add(data);
        }
        return result;
    }

    public static List<SpinnerItem> deliveryAddressToSpinnerItem(List<DeliveryAddress> deliveryAddressList) {
        ArrayList<SpinnerItem> result = new ArrayList<>();
        for (DeliveryAddress deliveryAddress : deliveryAddressList) {
            // Passes the address id, name and code.
            SpinnerItem data = new SpinnerItem(deliveryAddress.getId(), deliveryAddress.getName(), deliveryAddress.getCode());
            result.add(data);
        }
        return result;
    }

    /**
     * Passes the payment id, then its name twice.
     */
    public static List<SpinnerItem> paymentToSpinnerItem(List<RefPayment> paymentList) {
        ArrayList<SpinnerItem> result = new ArrayList<>();
        for (RefPayment payment : paymentList) {
            SpinnerItem data = new SpinnerItem(payment.getId(), payment.getName(), payment.getName());
            result.add(data);
        }
        return result;
    }

    /**
     * Passes the price type id, then its name twice.
     */
    public static List<SpinnerItem> priceTypeToSpinnerItem(List<PriceType> priceTypes) {
        ArrayList<SpinnerItem> result = new ArrayList<>();
        for (PriceType type : priceTypes) {
            SpinnerItem data = new SpinnerItem(type.getId(), type.getName(), type.getName());
            result.add(data);
        }
        return result;
    }
}
