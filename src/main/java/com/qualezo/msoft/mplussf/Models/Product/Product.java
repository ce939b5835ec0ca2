/*
 * Represents one product as a Sugar ORM record: up to fifteen price slots, three units with
 * coefficients, a main stock figure, six warehouse stock figures, and several discount fields.
 * Integer-indexed methods (GetPrice/setPrice, getRestInventory/setRestInventory, GetUnitCoef) map
 * an index onto these fields, and an index with no matching field yields 0 or no change. When the
 * in-memory sale-case flag is set, GetPrice returns saleCasePrice for any index, and setPrice also
 * writes that value. currentAmount is a running quantity that the inventory getters can add to or
 * subtract from stock. Per-module block-unit strings list blocked unit numbers, and isBlockedUnit
 * checks them only when the app configuration enables blocking.
 */
package com.qualezo.msoft.mplussf.Models.Product;

import android.content.Context;

import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.UnitModel;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.List;

public class Product extends SugarRecord {

    /**
     * Each of the three block-unit strings is a comma-separated list of unit numbers, split by
     * parseBlockUnitData and compared exactly, with no trimming, against String.valueOf(index).
     * For example, "1,3" blocks units 1 and 3, but " 3" would not match 3.
     */
    private String blockSaleUnit;
    private String blockMoveUnit;
    private String blockOrderUnit;
    private float weight;
    private String specode;
    private long productId;
    /**
     * Price slots 1 to 15 are selected by priceIndex in GetPrice and setPrice.
     */
    private float price1;
    private float price2;
    private float price3;
    private float price4;
    private float price5;
    private float price6;
    private float price7;
    private float price8;
    private float price9;
    private float price10;
    private float price11;
    private float price12;
    private float price13;
    private float price14;
    private float price15;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    private long groupId;
    /**
     * Main stock figure. getMainInventory adjusts it with currentAmount.
     */
    private float onMain;
    private String code;
    private String manualCamp;
    private String unit1;
    private String unit2;
    private String unit3;
    /**
     * Warehouse stock slots 1 and 2; slots 3 to 5 are declared below and slot 0 is restInventory0.
     * getRestInventory and setRestInventory select them by index.
     */
    private float restInventory1;
    private float restInventory2;
    private String category;
    private float taxValue;
    /**
     * Coefficients belong to unit1 to unit3. GetUnitCoef reaches them with the 0-based indices 0
     * to 2, while GetUnits labels the same units 1 to 3.
     */
    private float unitCf1;
    private float unitCf2;
    private float unitCf3;
    private String subGroup;
    private String mainGroup;
    private String active;
    private String sectorCode;
    private String name;
    /**
     * Running total that addDiscount adds to and setDiscount replaces.
     */
    private float discount;

    private float restInventory3;
    private float restInventory4;
    private float restInventory5;

    private String color;

    /**
     * Quantity limits that are enforced only for the Order module, by checkMinAmount and
     * checkMaxAmount.
     */
    private float minAmount;
    private float maxAmount;

    private String seperatedSymbol;

    public String getSeperatedSymbol() {
        return seperatedSymbol;
    }

    public void setSeperatedSymbol(String seperatedSymbol) {
        this.seperatedSymbol = seperatedSymbol;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }
    /**
     * Stock for warehouse slot 0. getRestInventory0, getOwnWareHouseQuantity and their setters all
     * read or write this same field.
     */
    private float restInventory0;

    public int isBlocked;

    public int getIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(int isBlocked) {
        this.isBlocked = isBlocked;
    }

    @Ignore
    public boolean isLoaded;

    public int scanCount;

    public int getScanCount() {
        return scanCount;
    }

    public void setScanCount(int scanCount) {
        this.scanCount = scanCount;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    /**
     * Stored in the table like the other public fields. The full constructor resets it to 0.
     */
    public int lineNumber;

    /**
     * Not persisted. While true, GetPrice ignores the indexed slots and returns saleCasePrice.
     */
    @Ignore
    private boolean isSaleCase;

    public boolean isSaleCase() {
        return isSaleCase;
    }

    public void setSaleCase(boolean saleCase) {
        isSaleCase = saleCase;
    }

    private float manualDiscount;
    private float discount2;
    private float discount3;
    private float discount4;
    private float discount5;
    private float discount6;

    /**
     * In-memory override price. It is written by setPrice or setSaleCasePrice and read by GetPrice
     * only while isSaleCase is true.
     */
    @Ignore
    private float saleCasePrice;
    /**
     * getPrice subtracts this amount from the slot price when getDiscountPrice is true.
     */
    private float currentPrice;

    private boolean canEditPrice;
    public boolean canArrival;

    /**
     * Quantity changed by IncreaseAmount and DeacreaseAmount. getRestInventory and
     * getMainInventory add it to stock, or subtract it, when isPlanned is true.
     */
    private float currentAmount;
    /**
     * Like additionalWareHouseText below, this is an in-memory value that is not stored in the
     * table.
     */
    @Ignore
    private float rest;
    @Ignore
    private String additionalWareHouseText;

    /**
     * Sugar ORM builds instances through this public no-argument constructor, so it must stay.
     */
    public Product(){
    }

    /**
     * Parameter order matters: ownWareHouseQuantity fills restInventory0. Discounts, currentPrice
     * and currentAmount start at 0.
     */
    public Product(long id, String blockSaleUnit, String blockMoveUnit, String blockOrderUnit, float weight
            , float ownWareHouseQuantity, String specode, long productId, String name, float price1, float price2, float price3, float price4
            , float price5, float price6, float price7, float price8, float price9, float price10, float price11, float price12, float price13, float price14
            , float price15, float onMain, String manualCamp, String unit1, String unit2, String unit3, String code, float restInventory1
            , float restInventory2, String category, float taxValue, float unitCf1, float unitCf2,  float unitCf3, String mainGroup
            , String subGroup, String sectorCode, String active, long groupId, float minAmount, float maxAmount, float restInventory3, float restInventory4, float restInventory5
            , String seperatedSymbol, int isBlocked, boolean canEditPrice, String color, boolean canArrival){

        setGroupId(groupId);

        setBlockMoveUnit(blockMoveUnit);
        setBlockOrderUnit(blockOrderUnit);
        setBlockSaleUnit(blockSaleUnit);
        setWeight(weight);

        setSpecode(specode);

        this.productId = productId;
        this.price1 = price1;
        this.price2 = price2;
        this.price3 = price3;
        this.price4 = price4;
        this.price5 = price5;
        this.price6 = price6;
        this.price7 = price7;
        this.price8 = price8;
        this.price9 = price9;
        this.price10 = price10;
        this.price11 = price11;
        this.price12 = price12;
        this.price13 = price13;
        this.price14 = price14;
        this.price15 = price15;
        this.onMain = onMain;
        this.code = code;
        this.manualCamp = manualCamp;
        this.unit1 = unit1;
        this.unit2 = unit2;
        this.unit3 = unit3;
        this.restInventory1 = restInventory1;
        this.restInventory2 = restInventory2;
        this.category = category;
        this.taxValue = taxValue;
        this.unitCf1 = unitCf1;
        this.unitCf2 = unitCf2;
        this.unitCf3 = unitCf3;
        this.subGroup = subGroup;
        this.mainGroup = mainGroup;
        this.active = active;
        this.sectorCode = sectorCode;
        this.name = name;
        this.restInventory0 = ownWareHouseQuantity;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        // Because setId is overridden below to write productId, this call replaces the productId
        // assigned earlier. The stored productId therefore ends up equal to id, whatever productId
        // argument was passed.
        setId(id);
        setRestInventory3(restInventory3);
        setRestInventory4(restInventory4);
        setRestInventory5(restInventory5);
        setSeperatedSymbol(seperatedSymbol);
        setIsBlocked(isBlocked);
        setLineNumber(0);
        setColor(color);
        setCanEditPrice(canEditPrice);
        setCanArrival(canArrival);
    }

    public float getRestInventory0() {
        return restInventory0;
    }

    public void setRestInventory0(float restInventory0) {
        this.restInventory0 = restInventory0;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public float getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(float value) {
        this.manualDiscount = value;
    }

    public float getDiscount2() {
        return discount2;
    }

    public void setDiscount2(float discount2) {
        this.discount2 = discount2;
    }

    public float getDiscount3() {
        return discount3;
    }

    public void setDiscount3(float discount3) {
        this.discount3 = discount3;
    }

    public float getDiscount4() {
        return discount4;
    }

    public void setDiscount4(float discount4) {
        this.discount4 = discount4;
    }

    public float getDiscount5() {
        return discount5;
    }

    public void setDiscount5(float discount5) {
        this.discount5 = discount5;
    }

    public float getDiscount6() {
        return discount6;
    }

    public void setDiscount6(float discount6) {
        this.discount6 = discount6;
    }

    public float getMinAmount() {
        return minAmount;
    }

    public float getMaxAmount() {
        return maxAmount;
    }

    public void setMinAmount(float value) {
        this.minAmount = value;
    }

    public boolean getIsSaleCase() {
        return isSaleCase;
    }

    public boolean isCanArrival() {
        return canArrival;
    }

    public void setCanArrival(boolean canArrival) {
        this.canArrival = canArrival;
    }

    public void setIsSaleCase(boolean saleCase) {
        this.isSaleCase = saleCase;
    }

    public String getAdditionalWareHouseText() {
        return additionalWareHouseText;
    }

    public void setAdditionalWareHouseText(String value) {
        this.additionalWareHouseText = value;
    }

    public float getSaleCasePrice() {
        return saleCasePrice;
    }

    public void setSaleCasePrice(float saleCasePrice) {
        this.saleCasePrice = saleCasePrice;
    }

    public float getCurrentAmount() {
        return currentAmount;
    }

    public void setCurrentAmount(float currentAmount) {
        this.currentAmount = currentAmount;
    }

    public float getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(float currentPrice) {
        this.currentPrice = currentPrice;
    }

    public float getRestInventory3() {
        return restInventory3;
    }

    public void setRestInventory3(float restInventory3) {
        this.restInventory3 = restInventory3;
    }

    public float getRestInventory4() {
        return restInventory4;
    }

    public void setRestInventory4(float restInventory4) {
        this.restInventory4 = restInventory4;
    }

    public float getRestInventory5() {
        return restInventory5;
    }

    public void setRestInventory5(float restInventory5) {
        this.restInventory5 = restInventory5;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public float getDiscount() {
        return discount;
    }

    /**
     * Adds to the current discount instead of replacing it. For example, calls with 5 and then 2.5
     * leave a discount of 7.5.
     */
    public void addDiscount(float value){
        this.discount += value;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public String getBlockSaleUnit() {
        return blockSaleUnit;
    }

    public void setBlockSaleUnit(String blockSaleUnit) {
        this.blockSaleUnit = blockSaleUnit;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    /**
     * Another name for restInventory0, the warehouse slot 0 stock.
     */
    public float getOwnWareHouseQuantity() {
        return restInventory0;
    }

    public void setOwnWareHouseQuantity(float ownWareHouseQuantity) {
        this.restInventory0 = ownWareHouseQuantity;
    }

    public String getBlockMoveUnit() {
        return blockMoveUnit;
    }

    public void setBlockMoveUnit(String blockMoveUnit) {
        this.blockMoveUnit = blockMoveUnit;
    }

    public String getSpecode() {
        return specode;
    }

    public void setSpecode(String specode) {
        this.specode = specode;
    }

    public long getProductId() {
        return productId;
    }

    // Stores the id in productId rather than the record id
    public void setId(long id) {
        this.productId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getPrice14() {
        return price14;
    }

    public void setPrice14(float price14) {
        this.price14 = price14;
    }

    public float getPrice15() {
        return price15;
    }

    public void setPrice15(float price15) {
        this.price15 = price15;
    }

    public float getPrice10() {
        return price10;
    }

    public void setPrice10(float price10) {
        this.price10 = price10;
    }

    public float getPrice11() {
        return price11;
    }

    public void setPrice11(float price11) {
        this.price11 = price11;
    }

    public float getOnMain() {
        return onMain;
    }

    public void setOnMain(float onMain) {
        this.onMain = onMain;
    }

    public float getPrice12() {
        return price12;
    }

    public void setPrice12(float price12) {
        this.price12 = price12;
    }

    public float getPrice13() {
        return price13;
    }

    public void setPrice13(float price13) {
        this.price13 = price13;
    }

    public float getPrice9() {
        return price9;
    }

    public void setPrice9(float price9) {
        this.price9 = price9;
    }

    public String getManualCamp() {
        return manualCamp;
    }

    public void setManualCamp(String manualCamp) {
        this.manualCamp = manualCamp;
    }

    public String getUnit1() {
        return unit1;
    }

    public void setUnit1(String unit1) {
        this.unit1 = unit1;
    }

    public float getTaxValue() {
        return this.taxValue;
    }

    public void setTaxValue(float taxValue) {
        this.taxValue = taxValue;
    }

    public float getRestInventory2() {
        return restInventory2;
    }

    public void setRestInventory2(float restInventory2) {
        this.restInventory2 = restInventory2;
    }

    public String getUnit3() {
        return unit3;
    }

    public void setUnit3(String unit3) {
        this.unit3 = unit3;
    }

    public float getRestInventory1() {
        return restInventory1;
    }

    public void setRestInventory1(float restInventory1) {
        this.restInventory1 = restInventory1;
    }

    public String getUnit2() {
        return unit2;
    }

    public void setUnit2(String unit2) {
        this.unit2 = unit2;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBlockOrderUnit() {
        return blockOrderUnit;
    }

    public void setBlockOrderUnit(String blockOrderUnit) {
        this.blockOrderUnit = blockOrderUnit;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public float getPrice8() {
        return price8;
    }

    public void setPrice8(float price8) {
        this.price8 = price8;
    }

    public float getUnitCf1() {
        return unitCf1;
    }

    public void setUnitCf1(float unitCf1) {
        this.unitCf1 = unitCf1;
    }

    public float getPrice7() {
        return price7;
    }

    public void setPrice7(float price7) {
        this.price7 = price7;
    }

    public float getUnitCf2() {
        return unitCf2;
    }

    public void setUnitCf2(float unitCf2) {
        this.unitCf2 = unitCf2;
    }

    public String getMainGroup() {
        return mainGroup;
    }

    public void setMainGroup(String mainGroup) {
        this.mainGroup = mainGroup;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public float getPrice6() {
        return price6;
    }

    public void setPrice6(float price6) {
        this.price6 = price6;
    }

    public String getSubGroup() {
        return subGroup;
    }

    public void setSubGroup(String subGroup) {
        this.subGroup = subGroup;
    }

    public float getPrice5() {
        return price5;
    }

    public void setPrice5(float price5) {
        this.price5 = price5;
    }

    public float getPrice4() {
        return price4;
    }

    public void setPrice4(float price4) {
        this.price4 = price4;
    }

    public float getPrice3() {
        return price3;
    }

    public void setPrice3(float price3) {
        this.price3 = price3;
    }

    public String getSectorCode() {
        return sectorCode;
    }

    public void setSectorCode(String sectorCode) {
        this.sectorCode = sectorCode;
    }

    public float getPrice2() {
        return price2;
    }

    public void setPrice2(float price2) {
        this.price2 = price2;
    }

    public float getUnitCf3() {
        return unitCf3;
    }

    public void setUnitCf3(float unitCf3) {
        this.unitCf3 = unitCf3;
    }

    public float getPrice1() {
        return price1;
    }

    public void setPrice1(float price1) {
        this.price1 = price1;
    }

    public boolean isCanEditPrice() {
        return canEditPrice;
    }

    public void setCanEditPrice(boolean value) {
        this.canEditPrice = value;
    }

    /**
     * Takes the base price from GetPrice(priceType), which is saleCasePrice in sale case. If
     * getDiscountPrice is true, it subtracts currentPrice. If roundValue is true, it passes the
     * result through Utils.Round with 4. For example, price3 = 10, currentPrice = 1.25 and
     * getDiscountPrice true give 8.75.
     */
    public float getPrice(short priceType, boolean getDiscountPrice, boolean roundValue) {
        float discountValue = 0;
        if (getDiscountPrice)
            discountValue += getCurrentPrice();

        if (roundValue) {
            return Utils.Round(GetPrice(priceType) - discountValue, 4);
        } else {
            return GetPrice(priceType) - discountValue;
        }
    }

    public void setRest(float rest){
        this.rest = rest;
    }

    public float getRest() {
        return rest;
    }

    /**
     * Adds with no upper bound or check; a negative value lowers the amount.
     */
    public void IncreaseAmount(float value) {
        currentAmount += value;
    }

    /**
     * Subtracts only while currentAmount is positive, so a single step can still go below zero.
     * For example, 1 minus 3 gives -2, and later calls then leave the amount unchanged.
     */
    public void DeacreaseAmount(float value) {
        if (currentAmount > 0)
            currentAmount -= value;
    }

    /**
     * Adds only the units whose name is non-null and labels each with its fixed number 1 to 3. If
     * unit1 is null and unit2 is set, the list has one entry labelled 2, so a list position is not
     * a unit number.
     */
    public List<UnitModel> GetUnits() {
        List<UnitModel> units = new ArrayList<>();

        if (getUnit1() != null) {
            UnitModel unit = new UnitModel(getUnit1(), getUnitCf1(), (short)1);
            units.add(unit);
        }

        if (getUnit2() != null) {
            UnitModel unit = new UnitModel(getUnit2(), getUnitCf2(), (short)2);
            units.add(unit);
        }

        if (getUnit3() != null) {
            UnitModel unit = new UnitModel(getUnit3(), getUnitCf3(), (short)3);
            units.add(unit);
        }

        return  units;
    }

    /**
     * Null or empty input gives an empty array. split drops trailing empty entries, so "1,3,"
     * gives {"1","3"}. Input made only of commas splits to nothing, and the fallback then returns
     * it as a one-element array holding the original string.
     */
    private String[] parseBlockUnitData(String data){
        String[] result;

        if (!Utils.stringIsNullOrEmpty(data)){
            result = data.split(",");

            if (result.length <= 0){
                result = new String[] {data};
            }
        }
        else {
            result = new String[]{};
        }

        return result;
    }

    /**
     * Order reads blockOrderUnit and Sale reads blockSaleUnit. Every other module, including null,
     * reads blockMoveUnit.
     */
    public String[] getBlockedUnitsByModules(Constants.Modules module) {
        if (module == Constants.Modules.Order)
            return  parseBlockUnitData(blockOrderUnit);
        else if (module == Constants.Modules.Sale)
            return parseBlockUnitData(blockSaleUnit);
        else
            return parseBlockUnitData(blockMoveUnit);
    }

    /**
     * Despite its name, unitIndex picks a warehouse slot, using the same numbering as
     * setRestInventory: 0 is own stock and 1 to 5 are restInventory1 to 5. Any other index returns
     * 0. currentAmount is included only when isPlanned is true, and is subtracted unless keepValue
     * is true. For example, restInventory2 = 20 and currentAmount = 3 give 17 with keepValue false
     * and 23 with keepValue true.
     */
    public float getRestInventory(int unitIndex, boolean isPlanned, boolean keepValue) {
        float restData =0;

        if (isPlanned)
            restData = getCurrentAmount();

        if (!keepValue)
            restData *= -1;

        switch (unitIndex) {
            case 0:
                return  getOwnWareHouseQuantity() + restData;
            case 1:
                return  getRestInventory1() + restData;
            case 2:
                return getRestInventory2() + restData;
            case 3:
                return  getRestInventory3() + restData;
            case 4:
                return getRestInventory4()  + restData;
            case 5:
                return getRestInventory5()  + restData;
            default:
                return 0;
        }
    }

    /**
     * Applies the same currentAmount adjustment as getRestInventory, but to onMain. For example,
     * onMain = 50, currentAmount = 5 and isPlanned true with keepValue false give 45.
     */
    public float getMainInventory(boolean isPlanned, boolean keepValue) {
        float restData =0;
        if (isPlanned)
            restData = getCurrentAmount();
        if (!keepValue)
            restData *= -1;

        return getOnMain() + restData;
    }

    /**
     * A warehouseIndex outside 0 to 5 matches no case and is ignored without error.
     */
    public void setRestInventory(float quantity, int warehouseIndex) {
        switch (warehouseIndex) {
            case 0:
                setOwnWareHouseQuantity(quantity);
                break;
            case 1:
                setRestInventory1(quantity);
                break;
            case 2:
                setRestInventory2(quantity);
                break;
            case 3:
                setRestInventory3(quantity);
                break;
            case 4:
                setRestInventory4(quantity);
                break;
            case 5:
                setRestInventory5(quantity);
                break;
        }
    }

    /**
     * Indexing is 0-based here (0 → unitCf1, 2 → unitCf3), unlike the 1-based numbers GetUnits
     * assigns. Any other index returns 0.
     */
    public float GetUnitCoef(int unitIndex) {
        switch (unitIndex) {
            case 0:
                return getUnitCf1();
            case 1:
                return getUnitCf2();
            case 2:
                return getUnitCf3();
            default:
                return 0;
        }
    }

    /**
     * In sale case, the value also goes to saleCasePrice, which GetPrice will then return. The
     * indexed slot is written in every case. An index outside 1 to 15 changes only saleCasePrice,
     * and only when the sale-case flag is set.
     */
    public void setPrice(float value, int priceIndex) {
        if (getIsSaleCase())
            setSaleCasePrice(value);

        switch (priceIndex) {
            case 1:
                setPrice1(value);
                break;
            case 2:
                setPrice2(value);
                break;
            case 3:
                setPrice3(value);
                break;
            case 4:
                setPrice4(value);
                break;
            case 5:
                setPrice5(value);
                break;
            case 6:
                setPrice6(value);
                break;
            case 7:
                setPrice7(value);
                break;
            case 8:
                setPrice8(value);
                break;
            case 9:
                setPrice9(value);
                break;
            case 10:
                setPrice10(value);
                break;
            case 11:
                setPrice11(value);
                break;
            case 12:
                setPrice12(value);
                break;
            case 13:
                setPrice13(value);
                break;
            case 14:
                setPrice14(value);
                break;
            case 15:
                setPrice15(value);
            default:
                break;
        }
    }

    /**
     * While the sale-case flag is set, this returns saleCasePrice even for an index such as 99.
     * Otherwise, an index outside 1 to 15 returns 0.
     */
    public float GetPrice(int priceIndex) {
        if (getIsSaleCase())
            return saleCasePrice;

        switch (priceIndex) {
            case 1:
                return getPrice1();
            case 2:
                return getPrice2();
            case 3:
                return getPrice3();
            case 4:
                return getPrice4();
            case 5:
                return getPrice5();
            case 6:
                return getPrice6();
            case 7:
                return getPrice7();
            case 8:
                return getPrice8();
            case 9:
                return getPrice9();
            case 10:
                return getPrice10();
            case 11:
                return getPrice11();
            case 12:
                return getPrice12();
            case 13:
                return getPrice13();
            case 14:
                return getPrice14();
            case 15:
                return getPrice15();
            default:
                return 0;
        }
    }

    /**
     * Passes if any condition holds: quantity at least minAmount, quantity 0, minAmount below 1,
     * or a module other than Order. For example, with minAmount 6 in Order, quantity 4 fails,
     * while 0 or 6 passes.
     */
    public boolean checkMinAmount(float quantity, Constants.Modules module){
        return quantity >= minAmount || quantity == 0 || minAmount < 1 ||  module != Constants.Modules.Order;
    }

    /**
     * A maxAmount of 0 means no limit, and modules other than Order always pass. For example,
     * maxAmount 10 with quantity 12 in Order fails.
     */
    public boolean checkMaxAmount(float quantity, Constants.Modules module){
        return maxAmount == 0 || quantity  <= maxAmount || module != Constants.Modules.Order;
    }

    /**
     * Returns false unless the configured block commands are non-empty and appear as a substring
     * of modules. Only then does it look for String.valueOf(index) in the module's block list. For
     * example, with blockSaleUnit "2,3", index 3 in Sale returns true once blocking is enabled.
     */
    public boolean isBlockedUnit(Context context, int index, String modules, Constants.Modules module){
        Configuration config = Configuration.Factory(context);
        String[] blockUnits = getBlockedUnitsByModules(module);

        if (Utils.stringIsNullOrEmpty(config.getBlockCommands())
                || !modules.contains(config.getBlockCommands()))
            return false;
        else {

            for (int i = 0; i < blockUnits.length; i++) {
                if (blockUnits[i].equals(String.valueOf(index)))
                    return true;
            }

            return false;
        }
    }
}
