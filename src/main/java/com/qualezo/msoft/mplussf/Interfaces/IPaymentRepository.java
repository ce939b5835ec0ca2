/*
 * Declares a standalone RefPayment store outside IRepository: add, find by id or by name, list by
 * module, and clear all.
 */
package com.qualezo.msoft.mplussf.Interfaces;

import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.RefPayment;

import java.util.List;

public interface IPaymentRepository {
    void Add(RefPayment payment);
    RefPayment FindById(long id);
    RefPayment FindByName(String name);
    List<RefPayment> GetPaymentsByModule(Constants.Modules module);
    void RemoveAll();
}
