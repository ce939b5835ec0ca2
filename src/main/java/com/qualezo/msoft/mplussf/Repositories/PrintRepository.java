/*
 * Stores PrintFormat records and lists the ones stored for a given module.
 */
package com.qualezo.msoft.mplussf.Repositories;

import com.qualezo.msoft.mplussf.Interfaces.IPrintRepository;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.PrintFormat;

import java.util.List;

public class PrintRepository implements IPrintRepository {
    @Override
    public void Add(PrintFormat entity) {
        entity.save();
    }

    @Override
    public PrintFormat FindById(long id) {
        PrintFormat entity = PrintFormat.findById(PrintFormat.class, id);
        return entity;
    }

    @Override
    public List<PrintFormat> GetPrintFormatByModule(Constants.Modules module) {
        // Matches the module column against the enum's string form in quotes; a module with no
        // stored formats yields an empty list.
        List<PrintFormat> entity = PrintFormat.find(PrintFormat.class, " module='" + module.toString() + "'");
        return entity;
    }

    @Override
    public void RemoveAll() {
        PrintFormat.deleteAll(PrintFormat.class);
    }
}
