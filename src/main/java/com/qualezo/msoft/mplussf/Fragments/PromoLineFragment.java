/*
 * Shows the promotional lines of the invoice currently open in InvoiceActivity. It reads that
 * invoice's id from the static InvoiceActivity.invoiceId, so the id must be set before this view
 * is created or refreshed. onCreateView runs Initiliaze, which finds the list and creates the
 * repository, before refreshData queries the lines and binds them with the invoice line row
 * layout.
 */
package com.qualezo.msoft.mplussf.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qualezo.msoft.mplussf.Activities.InvoiceActivity;
import com.qualezo.msoft.mplussf.Adapters.InvoiceLineAdapter;
import com.qualezo.msoft.mplussf.Interfaces.IFragment;
import com.qualezo.msoft.mplussf.Models.Invoice.InvoiceLine;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.InvoiceRepository;

import java.util.List;

public class PromoLineFragment extends Fragment implements IFragment {

    private ListView promoLineListView;
    private InvoiceFragment fragment;
    private InvoiceRepository repository;
    public PromoLineFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promo_line, container, false);
        Initiliaze(view);
        refreshData();
        return view;
    }

    public void setParentFragment(InvoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void Initiliaze(View view) {
        promoLineListView = (ListView) view.findViewById(R.id.promo_line_listView);
        repository = new InvoiceRepository();
    }

    @Override
    public void refreshData() {
        // Each refresh queries the lines again and builds a new adapter rather than updating the
        // old one.
        List<InvoiceLine> lines = repository.getPromoLinesByInvoiceId(InvoiceActivity.invoiceId);
        InvoiceLineAdapter adapter = new InvoiceLineAdapter(getActivity(), lines, R.layout.layout_invoice_line_list_item);
        promoLineListView.setAdapter(adapter);
    }
}
