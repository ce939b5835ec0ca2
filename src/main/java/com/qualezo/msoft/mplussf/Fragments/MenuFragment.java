/*
 * Builds the main menu screen: each icon either opens a module screen through the hosting
 * MainActivity or starts a data transfer task, and modules switched off in the configuration are
 * greyed out and disabled. onCreateView inflates the layout and lets Initiliaze look up every icon
 * and attach its listener. It then stores the hosting activity in _activity and applies the module
 * configuration. The listeners are field initializers, so they already exist when Initiliaze
 * attaches them, and _activity is set before any click can arrive. The rotating icons share one
 * pattern, where a per-icon click counter decides whether the next click spins the icon forward or
 * back.
 */
package com.qualezo.msoft.mplussf.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.qualezo.msoft.mplussf.API.RecieveDataAsync;
import com.qualezo.msoft.mplussf.API.RefreshDataAsync;
import com.qualezo.msoft.mplussf.API.SendDataAsync;
import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.Interfaces.IFragment;
import com.qualezo.msoft.mplussf.Managers.InvoiceManager;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.R;

public class MenuFragment extends Fragment implements IFragment {

    private ImageView saleImageView;
    private ImageView arrivalImageView;
    private ImageView cashImageView;
    private ImageView settingImageView;
    private ImageView visitImageView;
    private ImageView refreshImageView;
    private ImageView reportsImageView;
    private ImageView orderImageView;
    private ImageView sendImageView;
    private ImageView moveImageView;
    private ImageView countingImageView;
    private ImageView recieveImageview;

    private MainActivity _activity;
    /**
     * Click count for the settings icon; only its parity matters, choosing between the forward
     * spin and the return to zero.
     */
    int settingAnim = 0;
    /**
     * Click counts for the receive, send, move and refresh icons, used the same way as
     * settingAnim; moveCounter and refreshCounter start at zero as default int fields.
     */
    int recieveCounter = 0, sendCounter = 0, moveCounter, refreshCounter;
    /**
     * Length in milliseconds of the forward spin; the return spin keeps the animator's default
     * duration.
     */
    int duration = 1000;
    private ExpandableRelativeLayout expandableLayout1;
    private Button expandButton1;
    /**
     * Module switches read from the configuration in DisableModules; when the configuration
     * supplies none this stays null and no icon is disabled.
     */
    private Configuration.BaseAviable enableModules;

    public MenuFragment() {
        // Required empty public constructor
    }

    /**
     * Looks up each icon in the inflated view and binds it to its listener; it must run before
     * DisableModules, which changes these same image views.
     */
    @Override
    public void Initiliaze(View view) {
        saleImageView = (ImageView) view.findViewById(R.id.menu_sale_imageView);
        orderImageView = (ImageView) view.findViewById(R.id.menu_order_imageView);
        cashImageView = (ImageView) view.findViewById(R.id.menu_cash_imageView);
        arrivalImageView = (ImageView) view.findViewById(R.id.menu_arrival_imageView);
        moveImageView = (ImageView) view.findViewById(R.id.menu_move_imageView);
        visitImageView = (ImageView) view.findViewById(R.id.menu_visit_imageView);
        reportsImageView = (ImageView) view.findViewById(R.id.menu_report_imageView);
        settingImageView = (ImageView) view.findViewById(R.id.menu_setting_imageView);
        countingImageView = (ImageView) view.findViewById(R.id.menu_counter_imageView);
        refreshImageView = (ImageView) view.findViewById(R.id.menu_synchronizing_imageView);
        sendImageView = (ImageView) view.findViewById(R.id.menu_send_imageView);
        recieveImageview = (ImageView) view.findViewById(R.id.menu_recieve_imageView);
        expandableLayout1 = (ExpandableRelativeLayout)view.findViewById(R.id.expandableLayout1);
        expandButton1 = (Button)view.findViewById(R.id.expandableButton1);
        expandButton1.setOnClickListener(expandListener1);
        saleImageView.setOnClickListener(saleListener);
        orderImageView.setOnClickListener(orderListener);
        arrivalImageView.setOnClickListener(arrivalListener);
        moveImageView.setOnClickListener(moveListener);
        cashImageView.setOnClickListener(cashListener);
        visitImageView.setOnClickListener(visitListener);
        reportsImageView.setOnClickListener(reportsListener);
        settingImageView.setOnClickListener(settingListener);
        refreshImageView.setOnClickListener(refreshListener);
        sendImageView.setOnClickListener(sendListener);
        recieveImageview.setOnClickListener(recieveListener);
        countingImageView.setOnClickListener(countingListener);
    }

    /**
     * The menu has no data of its own to reload, so the IFragment refresh hook does nothing.
     */
    @Override
    public void refreshData() {
    }

    View.OnClickListener saleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The blocked-system check runs with the hosting activity first, but the switch to the
            // sale list is not made conditional on it here.
            InvoiceManager.checkSystemBlocked(getActivity());
            _activity.setCurrentFragment(new InvoicesFragment(Constants.Modules.Sale));
        }
    };
    View.OnClickListener settingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Even counts spin the icon to an absolute 360 degrees over duration and odd counts
            // turn it back to 0. So the first click spins forward, the second rewinds and the
            // third spins forward again. Without the rewind, asking for 360 again would leave the
            // icon still.
            if (settingAnim % 2 == 0)
                settingImageView.animate().rotation(360).setDuration(duration).start();
            else
                settingImageView.animate().rotation(0).start();
            settingAnim++;
            // A fresh transaction from the support fragment manager is handed, uncommitted, to the
            // activity, which decides how the settings screen is shown.
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            _activity.navToSettingFragment(ft);
        }
    };
    View.OnClickListener recieveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same parity toggle as the settings icon, driven by its own counter.
            if (recieveCounter % 2 == 0)
                recieveImageview.animate().rotation(360).setDuration(duration).start();
            else
                recieveImageview.animate().rotation(0).start();
            recieveCounter++;
            // Starts a new receive task on each click, using the agent code held in MainActivity's
            // static setting.
            RecieveDataAsync recieveDataAsync = new RecieveDataAsync(getActivity(), MainActivity.setting.getAgentCode());
            recieveDataAsync.execute();
        }
    };
    View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (sendCounter % 2 == 0)
                sendImageView.animate().rotation(360).setDuration(duration).start();
            else
                sendImageView.animate().rotation(0).start();
            sendCounter++;
            // Same pattern as receive: spin the icon, then start a new send task for the current
            // agent code.
            SendDataAsync sendDataAsync = new SendDataAsync(getActivity(), MainActivity.setting.getAgentCode());
            sendDataAsync.execute();
        }
    };
    View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (refreshCounter % 2 == 0)
                refreshImageView.animate().rotation(360).setDuration(duration).start();
            else
                refreshImageView.animate().rotation(0).start();
            refreshCounter++;
            // The refresh task takes MainActivity itself, so the host is cast here, just as
            // onCreateView already assumes the host is MainActivity.
            RefreshDataAsync refreshDataAsync = new RefreshDataAsync((MainActivity) getActivity(), MainActivity.setting.getAgentCode());
            refreshDataAsync.execute();
        }
    };
    View.OnClickListener reportsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reports opens directly, without the blocked-system check that runs before the
            // invoice modules.
            _activity.setCurrentFragment(new ReportsFragment());
        }
    };
    View.OnClickListener countingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InvoiceManager.checkSystemBlocked(getActivity());
            // Counting reuses the invoice list screen, given the Counting module constant.
            _activity.setCurrentFragment(new InvoicesFragment(Constants.Modules.Counting));
        }
    };
    View.OnClickListener orderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InvoiceManager.checkSystemBlocked(getActivity());
            // Order also goes through the invoice list screen, given the Order module constant.
            _activity.setCurrentFragment(new InvoicesFragment(Constants.Modules.Order));
        }
    };
    View.OnClickListener cashListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InvoiceManager.checkSystemBlocked(getActivity());
            // Cash uses its own fragment rather than the invoice list.
            _activity.setCurrentFragment(new CashesFragment());
        }
    };
    View.OnClickListener visitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InvoiceManager.checkSystemBlocked(getActivity());
            // Visit opens the invoice list screen with the Visit module constant.
            _activity.setCurrentFragment(new InvoicesFragment(Constants.Modules.Visit));
        }
    };
    View.OnClickListener arrivalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InvoiceManager.checkSystemBlocked(getActivity());
            // Arrival opens the invoice list screen with the Arrival module constant.
            _activity.setCurrentFragment(new InvoicesFragment(Constants.Modules.Arrival));
        }
    };
    View.OnClickListener moveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The move icon both spins and navigates. Unlike the other invoice modules, no
            // blocked-system check runs before it.
            if (moveCounter % 2 == 0)
                moveImageView.animate().rotation(360).setDuration(duration).start();
            else
                moveImageView.animate().rotation(0).start();
            moveCounter++;
            _activity.setCurrentFragment(new InvoicesFragment(Constants.Modules.Move));
        }
    };

    View.OnClickListener expandListener1 = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Expands the section if it is collapsed and collapses it if it is expanded.
            expandableLayout1.toggle();
        }
    };
    /**
     * For each module switched off in the configuration, swaps in a greyed icon and disables the
     * view, so its click listener no longer fires. Refresh, send, receive, reports and settings
     * are not covered by these switches and stay enabled.
     */
    private void DisableModules(){
        enableModules = Configuration.Factory(getContext()).getEnableModules();
        if (enableModules != null) {
            if (!enableModules.isOnArrival()) {
                arrivalImageView.setImageDrawable(getResources().getDrawable(R.drawable.arrival_d));
                arrivalImageView.setEnabled(false);
            }
            if (!enableModules.isOnOrder()) {
                orderImageView.setImageDrawable(getResources().getDrawable(R.drawable.order_d));
                orderImageView.setEnabled(false);
            }
            if (!enableModules.isOnMove()) {
                moveImageView.setImageDrawable(getResources().getDrawable(R.drawable.move_d));
                moveImageView.setEnabled(false);
            }
            if (!enableModules.isOnSale()) {
                saleImageView.setImageDrawable(getResources().getDrawable(R.drawable.sale_d));
                saleImageView.setEnabled(false);
            }
            if (!enableModules.isOnCash()) {
                cashImageView.setImageDrawable(getResources().getDrawable(R.drawable.cash_d));
                cashImageView.setEnabled(false);
            }
            if (!enableModules.isOnVisit()) {
                visitImageView.setImageDrawable(getResources().getDrawable(R.drawable.visit_d));
                visitImageView.setEnabled(false);
            }
            if (!enableModules.isOnCounting()){
                countingImageView.setImageDrawable(getResources().getDrawable(R.drawable.counter));
                countingImageView.setEnabled(false);
            }

        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager itself adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        Initiliaze(view);
        // _activity must be set before any click, since every navigation listener calls it; the
        // host is attached by the time onCreateView runs.
        _activity = (MainActivity) getActivity();
        // Runs after Initiliaze so that the image views it changes have already been looked up.
        DisableModules();
        return view;
    }
}
