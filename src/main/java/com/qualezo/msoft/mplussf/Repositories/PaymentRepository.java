/*
 * Stores payment types as RefPayment records and looks them up by id, by name or by module,
 * returning null or an empty list on no match.
 */
package com.qualezo.msoft.mplussf.Repositories;

import com.qualezo.msoft.mplussf.Interfaces.IPaymentRepository;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.RefPayment;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

public class PaymentRepository  implements IPaymentRepository {
    @Override
    public void RemoveAll() {
        RefPayment.deleteAll(RefPayment.class);
    }

    @Override
    public void Add(RefPayment entity) {
        entity.save();
    }

    @Override
    public RefPayment FindById(long id) {
        RefPayment entity = RefPayment.findById(RefPayment.class,id);
        return entity;
    }

    @Override
    public RefPayment FindByName(String name) {
        // Returns the first RefPayment whose name equals the argument, or null when none does.
        RefPayment entity = Select.from(RefPayment.class).where(Condition.prop("name").eq(name)).first();
        return entity;
    }

    @Override
    public List<RefPayment> GetPaymentsByModule(Constants.Modules module) {
        // Compares the module column with the enum's string form inside quotes, so stored values
        // must use that same text; no match gives an empty list.
        List<RefPayment> entity = RefPayment.find(RefPayment.class," module='" +module.toString() + "'");
        return entity;
    }
}
