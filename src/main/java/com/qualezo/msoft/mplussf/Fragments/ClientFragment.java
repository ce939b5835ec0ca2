/*
 * Lists clients a page at a time in a swipeable list and returns the one the user taps as the
 * result of the ClientActivity hosting it. Pages are loaded on a background thread through
 * ClientRepository and appended to the adapter on the UI thread. Scrolling to the last row asks
 * for the next page, using the search, debt type and sort order held in ClientActivity's static
 * fields. In route mode the query also sorts by route row. A tap either returns the client's
 * details at once or, for a new client while taking an order, first collects a new-client form
 * whose values are passed back with them.
 */
package com.qualezo.msoft.mplussf.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.qualezo.msoft.mplussf.Activities.ClientActivity;
import com.qualezo.msoft.mplussf.Activities.ClientInfoActivity;
import com.qualezo.msoft.mplussf.Activities.NewClientActivity;
import com.qualezo.msoft.mplussf.Adapters.ClientAdapter;
import com.qualezo.msoft.mplussf.Interfaces.IFragment;
import com.qualezo.msoft.mplussf.Managers.Tags;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.ClientRepository;

import java.util.ArrayList;
import java.util.List;

//Müştəri siyahısı burada göstərilir
public class ClientFragment extends Fragment implements IFragment {

    private SwipeMenuListView clientListView;
    private ClientAdapter clientAdapter;
    private ClientActivity clientActivity;
    /**
     * Zero-based page index passed to the repository; the scroll listener raises it and
     * resetListView sets it back to 0.
     */
    private int pageCount = 0;
    /**
     * Latest page from the repository; it is written on the loader thread and read on the UI
     * thread to append it.
     */
    private List<Client> clients;
    /**
     * Client last tapped; onActivityResult still needs it after the new-client form returns.
     */
    private Client client;
    private ClientRepository clientRepository;
    /**
     * Route mode; only the one-argument constructor sets it, so the no-argument one leaves it
     * false.
     */
    private boolean isRoute;

    public ClientFragment() {

    }

    /**
     * The system recreates fragments with the no-argument constructor, which does not carry this
     * flag; the annotation only silences the lint check on this constructor.
     */
    @SuppressLint("ValidFragment")
    public ClientFragment(boolean isRouteClient) {
        isRoute = isRouteClient;
    }

    @Override
    public void Initiliaze(View view) {
        clientRepository = new ClientRepository();
        clientListView = view.findViewById(R.id.client_listView);
        // Rows open their menu by swiping to the right.
        clientListView.setSwipeDirection(SwipeMenuListView.DIRECTION_RIGHT);
        clientListView.setMenuCreator(creator);
        SetOnSwipeButtonClick();
        SetOnListViewItemClick();
        // The host must be a ClientActivity, since the tap handler reads its module field.
        clientActivity = (ClientActivity) getActivity();
        // Starts empty; every loaded page is appended to it, and isRoute and the row layout are
        // handed to the adapter here.
        clientAdapter = new ClientAdapter(getActivity(), new ArrayList<>(), isRoute, R.layout.layout_client_item);
        clientListView.setOnScrollListener(onScrollListener());

        clientListView.setAdapter(clientAdapter);
    }

    @Override
    public void refreshData() {

    }

    /**
     * Loads page pageCount with the given filter and appends it to the list, behind a modal
     * progress dialog that cannot be cancelled.
     */
    public void refreshData(final String searchedValue, final ClientActivity.ClientDebtType type, final String orderByString) {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), getString(R.string.downloading), getString(R.string.clients_downloading), true);
        progressDialog.setCancelable(false);
        // Taken now: once the screen is rotated or left, getActivity returns null.
        final Activity activity = getActivity();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Route mode asks the repository for route clients and adds ROUTE_ROW as a second
                // sort key, so " ORDER BY IS_NEW DESC" becomes " ORDER BY IS_NEW DESC,ROUTE_ROW".
                if (!isRoute)
                    clients = clientRepository.GetClientsByFilter(searchedValue, false, type, orderByString, pageCount);
                else
                    clients = clientRepository.GetClientsByFilter(searchedValue, true, type, orderByString + ",ROUTE_ROW", pageCount);

                // The adapter and the dialog are touched only on the UI thread; the query itself
                // runs on the background thread. A fragment left meanwhile has lost its screen,
                // and the dialog's window with it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        clientAdapter.addNewData(clients);
                        progressDialog.dismiss();
                    }
                });
            }
        });

        // Returns at once; the rows appear only when the UI-thread step appends them.
        thread.start();
    }

    /**
     * Clears the list and goes back to page 0 so the next refreshData rebuilds it from the start;
     * without it the next load would be appended to the old rows.
     */
    public void resetListView() {
        pageCount = 0;
        clientListView.setSelectionFromTop(0, 0);
        clientAdapter.clearData();
    }

    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With threshold 1, a page is requested once the last row is visible: with 20
                // rows, a last visible position of 19 meets 19 >= 20 - 1.
                int threshold = 1;
                int count = clientListView.getCount();

                // Checked only when scrolling stops, so a fling past the end asks for one page,
                // not one per frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (clientListView.getLastVisiblePosition() >= count
                            - threshold) {
                        pageCount++;
                        // The filter comes from ClientActivity's static fields, so it matches
                        // whatever the activity last searched with.
                        refreshData(ClientActivity.searchValue, ClientActivity.clientDebtType, ClientActivity.orderByString);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_clients, container, false);
        Initiliaze(view);
        // Initiliaze must run first, since the loader uses the repository and the adapter it
        // creates. The first page has no search, covers every debt type and lists new clients
        // first.
        refreshData("", ClientActivity.ClientDebtType.All, " ORDER BY IS_NEW DESC");
        return view;
    }

    /**
     * Two buttons per row; index 0 opens client info and index 1 shows the route on a map,
     * matching SetOnSwipeButtonClick.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {

            SwipeMenuItem infoItem = new SwipeMenuItem(
                    getContext());
            infoItem.setBackground(R.color.colorPrimary);
            infoItem.setWidth(200);
            infoItem.setIcon(getResources().getDrawable(R.mipmap.ic_info_white_24dp));
            infoItem.setTitle(getString(R.string.info));
            infoItem.setTitleSize(15);
            infoItem.setTitleColor(getResources().getColor(R.color.colorWhite));
            menu.addMenuItem(infoItem);

            SwipeMenuItem locationItem = new SwipeMenuItem(
                    getContext());
            locationItem.setBackground(R.color.colorPrimary);
            locationItem.setWidth(200);
            locationItem.setIcon(getResources().getDrawable(R.mipmap.ic_info_white_24dp));
            locationItem.setTitle(getString(R.string.route));
            locationItem.setTitleSize(15);
            locationItem.setTitleColor(getResources().getColor(R.color.colorWhite));
            menu.addMenuItem(locationItem);
        }
    };

    private void SetOnSwipeButtonClick() {
        clientListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                switch (index) {
                    case 0:
                        Intent intent = new Intent(getActivity(), ClientInfoActivity.class);
                        // Rows are read from the adapter's list by position, the same list the
                        // pages were appended to.
                        intent.putExtra("clientId", clientAdapter.getClients().get(position).getId());
                        startActivity(intent);
                        break;
                    case 1:
                        String location = clientAdapter.getClients().get(position).getLocation();
                        // The stored location string is passed unchanged to the map helper.
                        Utils.showLocationOnGoogleMap(getActivity(), location);

                }
                return false;
            }
        });
    }

    private void SetOnListViewItemClick() {

        clientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                client = clientAdapter.getItem(position);
                // Only in the Order module does a client flagged as new go through the new-client
                // form; in every other case the tap selects the client directly.
                final boolean isNew = clientActivity.module == Constants.Modules.Order && client.getIsNew();
                if (isNew) {
                    Intent intent = new Intent(getActivity(), NewClientActivity.class);
                    startActivityForResult(intent, Tags.NEW_CLIENT_ACTIVITY);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("clientId", client.getId());
                    intent.putExtra("clientName", client.getName());
                    intent.putExtra("clientDiscount", client.getDiscount());
                    // Price type is sent as a short extra, so the receiver must read it as a
                    // short.
                    intent.putExtra("clientPriceType", (short) client.getPriceType());
                    intent.putExtra("clientSpecode", client.getSpecode());
                    // CLIENT_ACTIVITY_TAG is used as the result code, and finishing the host hands
                    // these extras back to whoever started it.
                    getActivity().setResult(Tags.CLIENT_ACTIVITY_TAG, intent);
                    getActivity().finish();
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Compares the result code, not the request code, so NewClientActivity must finish with
        // NEW_CLIENT_ACTIVITY as its result.
        if (resultCode == Tags.NEW_CLIENT_ACTIVITY) {
            Bundle bundle = data.getExtras();
            Intent intent = new Intent();
            // The tapped client's own fields come from the client field stored at tap time; the
            // form's values follow from the returned bundle.
            intent.putExtra("clientId", client.getId());
            intent.putExtra("clientName", client.getName());
            intent.putExtra("clientDiscount", client.getDiscount());
            intent.putExtra("clientPriceType", (short) client.getPriceType());
            intent.putExtra("clientSpecode", client.getSpecode());
            intent.putExtra("newClientVoen", bundle.getString("newClientVoen"));
            intent.putExtra("newClientVoenName", bundle.getString("newClientVoenName"));
            intent.putExtra("newClientPhoneNumber", bundle.getString("newClientPhoneNumber"));
            intent.putExtra("newClientName", bundle.getString("newClientName"));
            intent.putExtra("newClientObject", bundle.getString("newClientObject"));
            intent.putExtra("newClientDistricts", bundle.getString("newClientDistricts"));
            intent.putExtra("newClientArea", bundle.getString("newClientArea"));
            intent.putExtra("newClientCashCount", bundle.getString("newClientCashCount"));
            intent.putExtra("newClientEmployeeCount", bundle.getString("newClientEmployeeCount"));
            // These two values are booleans in the bundle; the others are strings.
            intent.putExtra("newClientBarcodeReader", bundle.getBoolean("newClientBarcodeReader"));
            intent.putExtra("newClientSelfService", bundle.getBoolean("newClientSelfService"));
            intent.putExtra("newClientObjecTypes", bundle.getString("newClientObjecTypes"));
            intent.putExtra("newClientRouteDays", bundle.getString("newClientRouteDays"));
            intent.putExtra("newClientCoolerTypes", bundle.getString("newClientCoolerTypes"));
            intent.putExtra("newClientNote", bundle.getString("newClientNote"));
            intent.putExtra("newClientAddress", bundle.getString("newClientAddress"));

            // Same result code as a direct pick, so the caller gets one shape of result, with the
            // new-client keys added.
            getActivity().setResult(Tags.CLIENT_ACTIVITY_TAG, intent);
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
