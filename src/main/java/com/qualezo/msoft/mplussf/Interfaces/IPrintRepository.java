/*
 * Declares a standalone store of PrintFormat records that can be added, found by id, listed per
 * module and cleared.
 */
package com.qualezo.msoft.mplussf.Interfaces;

import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.PrintFormat;

import java.util.List;

public interface IPrintRepository {
    void Add(PrintFormat printFormat);

    PrintFormat FindById(long id);

    List<PrintFormat> GetPrintFormatByModule(Constants.Modules module);

    void RemoveAll();
}
