/*
 * Edits the header of a trade document for one of several modules (order, sale, arrival, visit or
 * warehouse move) and turns it into saved Invoice and InvoiceLine records. Pickers and dialogs
 * fill the client, warehouses, price type, discount, comments, payment and delivery address, while
 * products are chosen in ProductActivity or CatalogActivity and listed by the attached
 * InvoiceLineFragment. The PRODUCT table is shared working state: rows with CURRENT_AMOUNT above
 * zero are treated as the document's products, and the save path rewrites their DISCOUNT to
 * DISCOUNT6 columns while it evaluates campaign rows. Calls run onCreateView, Initiliaze and
 * refreshData, then saveInvoice, saveInvoiceNextPart and addNewInvoice on save. setLineFragment
 * must come first, and the module, edit flag and document id are read from static fields of
 * InvoiceActivity.
 */
package com.qualezo.msoft.mplussf.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualezo.msoft.mplussf.API.MainService;
import com.qualezo.msoft.mplussf.Activities.CatalogActivity;
import com.qualezo.msoft.mplussf.Activities.ClientActivity;
import com.qualezo.msoft.mplussf.Activities.InvoiceActivity;
import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.Activities.ProductActivity;
import com.qualezo.msoft.mplussf.Interfaces.IFragment;
import com.qualezo.msoft.mplussf.Managers.CampaignManager;
import com.qualezo.msoft.mplussf.Managers.Converter;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.InvoiceManager;
import com.qualezo.msoft.mplussf.Managers.LocationUtil;
import com.qualezo.msoft.mplussf.Managers.SugarManager;
import com.qualezo.msoft.mplussf.Managers.Tags;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Campaign;
import com.qualezo.msoft.mplussf.Models.Cash.Cash;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.Models.Client.DeliveryAddress;
import com.qualezo.msoft.mplussf.Models.Client.NewClient;
import com.qualezo.msoft.mplussf.Models.Comment;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.DiscountDialog;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.Models.Invoice.InvoiceLine;
import com.qualezo.msoft.mplussf.Models.MultiSpinner;
import com.qualezo.msoft.mplussf.Models.PriceType;
import com.qualezo.msoft.mplussf.Models.Product.Product;
import com.qualezo.msoft.mplussf.Models.Product.ProductCategory;
import com.qualezo.msoft.mplussf.Models.RefPayment;
import com.qualezo.msoft.mplussf.Models.SaleCase;
import com.qualezo.msoft.mplussf.Models.WareHouse.MoveWareHouse;
import com.qualezo.msoft.mplussf.Models.WareHouse.WareHouses;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.ClientRepository;
import com.qualezo.msoft.mplussf.Repositories.CommentRepository;
import com.qualezo.msoft.mplussf.Repositories.InvoiceRepository;
import com.qualezo.msoft.mplussf.Repositories.MoveWareHouseRepository;
import com.qualezo.msoft.mplussf.Repositories.PaymentRepository;
import com.qualezo.msoft.mplussf.Repositories.PriceTypeRepository;
import com.qualezo.msoft.mplussf.Repositories.ProductRepository;
import com.qualezo.msoft.mplussf.Repositories.WareHouseRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class InvoiceFragment extends Fragment implements IFragment {

    /**
     * Document being edited: a fresh Invoice with New status for a new document, the stored record
     * when editing, and the newly saved record once addNewInvoice has run. Its status decides
     * read-only behaviour in the add-product button, changeEnableControlsByStatus and saveInvoice.
     */
    public Invoice invoice;
    public Client client;
    /**
     * -1 means no client is chosen yet; IsValid, showProductActivity and
     * showCatalogProductActivity refuse to continue on -1 except in the Move module, which has no
     * client.
     */
    public long clientId;
    /**
     * -1 means unset, and IsValid rejects it. The value is also appended to "PRICE" to name a
     * price column in the limit and campaign queries, so priceType 2 reads PRICE2.
     */
    public short priceType = -1;
    /**
     * Client-level discount percent, pushed to product rows through productRepository.SetDiscount
     * and saved on the invoice header by addNewInvoice.
     */
    public float discount;
    /**
     * Position of the outgoing warehouse in the wareHouses list. addNewInvoice appends it to
     * "REST_INVENTORY" to pick the stock column, so index 1 updates REST_INVENTORY1; it is also
     * passed to the product screens.
     */
    public short wareHouseIndex;
    public short inwareHouseIndex;
    /**
     * For a new document this is taken from SugarManager.GetMaxInvoiceId at save time; when
     * editing it keeps the loaded id, so the record deleted by removeOldInvoice is written back
     * under the same id.
     */
    public long id;
    /**
     * Stays as loaded, or null on a new document, unless setSelectedClientData marks it Promotion
     * or CheckMultiSelectSub marks it MutliSubPromotion; it is stored on the header by
     * addNewInvoice.
     */
    private Constants.InvoiceType type;
    /**
     * Comment1 value used for the save. saveInvoice fills it from GetComment, and the choice
     * listener in saveInvoice can replace it with a picked option outside Arrival.
     */
    String comment;
    DiscountDialog discountDialog;
    /**
     * Options from configuration for the gift selector. Entries that share getIndex() form one
     * group, and selectDefaultMultiSpinnerData checks the first entry of each group.
     */
    List<MultiSpinner> multiData;
    /**
     * Set during one save when any total, weight or item discount campaign changed a value.
     * discountLastControl reads it to decide whether document rows go back to the client's default
     * discount before group campaign updates run.
     */
    boolean existsDisc;
    /**
     * Guard against running a save twice. It is set at the start of saveInvoice and cleared by
     * failed validation, failed GPS checks or isSavedListener when a warning ends the attempt.
     */
    private boolean isSaved;
    private Date date;
    private String guid;
    private EditText descriptionEditText;
    private TextView comment1TextView, comment2TextView, comment3TextView, clientTextView, paymentTextView,
            wareHouseTextView, priceTypeTextView, deliveryAddressTextView, discountTextView, multiSpinnerDataTextView;
    private ImageView wareHouseValidImageView, priceTypeValidImageView, clientValidImageView, discountImageView,
            multiSpinnerDataValidImageView, deliveryAddressImageView;
    private Button addProductButton;
    private List<WareHouses> wareHouses;
    private List<PriceType> priceTypes;
    private List<RefPayment> payments;
    private List<Comment> comment1List;
    private List<Comment> comment2List;
    private List<Comment> comment3List;
    private List<DeliveryAddress> deliveryAddresses;
    /**
     * Only clientCode starts as ""; the other two start null. Initiliaze sets deliveryAddressCode
     * to "", and wareHouseCode stays null until a warehouse is set, which is what
     * showProductActivity tests.
     */
    private String wareHouseCode, deliveryAddressCode, clientCode = "";
    /**
     * Text built by CheckMultiSelectSub as "groups:promo;" segments; it is cleared before each
     * campaign run and saved on the invoice header.
     */
    private String promoData;
    /**
     * Supplies products, invoiceLines, promoInvoiceLines, netTotalSum and totalSum. It must be set
     * through setLineFragment before any click listener, result callback or save touches it.
     */
    private InvoiceLineFragment lineFragment;
    private LinearLayout mainView, deliveryAddressView;
    private InvoiceRepository invoiceRepository;
    private CommentRepository commentRepository;
    private PriceTypeRepository priceTypeRepository;
    private PaymentRepository paymentRepository;
    private WareHouseRepository wareHouseRepository;
    private ProductRepository productRepository;
    /**
     * True only in the Move module. That layout has no client, payment, comment2/3, discount,
     * location or checkbox views, so those fields stay null, and every use of them is behind this
     * flag or a module test.
     */
    private boolean isMoveFragment;
    /**
     * SQL fragment built by setMultiDataFilter and appended to campaign where clauses through
     * getWhereClause; it stays "" until gift options are applied.
     */
    private String multiDataFilter = "";
    private MoveWareHouseRepository moveWareHouseRepository;
    /**
     * Loaded only by fillList in the Move module, from MoveWareHouse rows of input and output
     * type.
     */
    private List<MoveWareHouse> outWareHouseList, inWareHouseList;
    private TextView inWareHouseTextView;
    private ImageView inWareHouseValidImageView;
    private String inWareHouseCode;
    /**
     * Makes the gift dialog apply default choices only on its first opening, so later openings
     * keep the selections the user made.
     */
    private boolean isOpenMultiData;
    private Configuration configuration;
    /**
     * SQL fragment that limits product lists to the client's category, in the form " AND CODE IN
     * (...)", or "" for Arrival or a client without a category; it is passed to the product
     * screens.
     */
    private String productCategoryCondition;
    private ClientRepository clientRepository;
    /**
     * Extra data for a client marked as new, copied from the client picker's result in the Order
     * module and attached to the invoice by addNewInvoice.
     */
    private NewClient newClientData;
    private CheckBox campaignCheckBox, discountCheckBox, checkGpsCheckBox, seperatePromotionsCheckBox;
    /**
     * Taken from the campaign and discount checkboxes in saveInvoice. They stay false in the Move
     * module, where those checkboxes do not exist, so the campaign and discount engines do not run
     * there.
     */
    private boolean allowCampaign, allowDiscount;
    /**
     * Reflects only the most recent AddPromoLine call: true when its promo product code was not
     * found. It stops the campaign loops and blocks the save in saveInvoiceNextPart.
     */
    private boolean notProduct = false;
    /**
     * UPDATE statements collected by CheckGroupDiscCampaigns across all six discount tiers.
     * discountLastControl runs them together only after the base discount values are settled,
     * since each one adds to the current value of a column.
     */
    private List<String> discCampQueryList;
    private TextView locationTextView;
    private ImageView locationImageView;
    private LocationUtil locationUtil;
    /**
     * When non-empty in Order or Sale, setClient writes it into comment1 and locks that field, and
     * GetComment uses it as the fallback comment.
     */
    private String clientSpecode;
    /**
     * Discount can be changed only while the document holds no products, because lines already
     * added keep the discount they were priced with. The picked entry's text is parsed as a float,
     * so every entry in the dialog must be numeric.
     */
    View.OnClickListener discountListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (lineFragment.products.size() == 0) {
                discountDialog = DialogHelper.GetDiscountDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        discountTextView.setText(discountDialog.getSequences()[which]);
                        discount = Float.parseFloat(discountDialog.getSequences()[which].toString());
                        productRepository.SetDiscount(0, discount, discount);
                    }
                });

                discountDialog.getDialog().show();
            } else {
                DialogHelper.showMessage(getActivity(), getString(R.string.warning), getString(R.string.cannot_change_discount));
            }
        }
    };
    /**
     * Warehouse changes are refused once products exist, because stock and prices were read for
     * the old warehouse. The dialog's index becomes wareHouseIndex, and getWareHouseByCode
     * supplies the display name.
     */
    View.OnClickListener wareHouseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (lineFragment.products.size() == 0) {
                if (wareHouses.size() > 0) {
                    final DialogHelper.MPlusDialog dialog = DialogHelper.GetComboDialog(getActivity(),
                            getContext(), Converter.wareHouseToSpinnerItem(wareHouses), false, Constants.Modules.Order);
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface _dialog) {
                            wareHouseCode = dialog.getResponseValue();
                            WareHouses wareHouse = getWareHouseByCode(wareHouseCode);
                            wareHouseIndex = (short) dialog.getIndex();
                            wareHouseTextView.setText(wareHouse.getName() + " (" + wareHouseCode + ")");
                        }
                    });
                }
            } else {
                DialogHelper.showMessage(getActivity(), getString(R.string.warning), getString(R.string.cannot_change_wareHouse));
            }
        }
    };
    /**
     * Reloads the options from configuration on every click. On the first opening it checks the
     * default entry of each group, and confirming the dialog rebuilds the campaign filter from
     * whatever is checked.
     */
    View.OnClickListener selectGiftListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            multiData = configuration.getMultiSpinnerData();
            if (multiData.size() > 0) {
                if (!isOpenMultiData) {
                    selectDefaultMultiSpinnerData();
                    isOpenMultiData = true;
                }
                AlertDialog.Builder mutliDialog = DialogHelper.GetMultiCampDialog(getActivity(),
                        getString(R.string.select_gift_camp), multiData, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setMultiDataFilter();
                            }
                        });
                mutliDialog.show();
            }


        }
    };
    /**
     * Move-mode picker for the source warehouse, locked once products exist. setOutWareHouseData
     * decides whether stock is later taken from a REST_INVENTORY column or from ON_MAIN.
     */
    View.OnClickListener outWareHouseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (lineFragment.products.size() == 0) {
                if (outWareHouseList.size() > 0) {
                    final DialogHelper.MPlusDialog dialog = DialogHelper.GetComboDialog(getActivity(), getContext(),
                            Converter.moveWareHouseToSpinnerItem(outWareHouseList), false, Constants.Modules.Order);
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface _dialog) {

                            setOutWareHouseData(dialog.getResponseValue(), dialog.getResponseData(), (short) dialog.getIndex());
                        }
                    });
                }
            } else {
                DialogHelper.showMessage(getActivity(), getString(R.string.warning), getString(R.string.cannot_change_wareHouse));
            }
        }
    };

    /**
     * Move-mode picker for the target warehouse, locked once products exist like the source
     * picker.
     */
    View.OnClickListener inWareHouseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (lineFragment.products.size() == 0) {
                if (inWareHouseList.size() > 0) {
                    final DialogHelper.MPlusDialog dialog = DialogHelper.GetComboDialog(getActivity(), getContext(),
                            Converter.moveWareHouseToSpinnerItem(inWareHouseList), false, Constants.Modules.Order);
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface _dialog) {
                            setInWareHouseData(dialog.getResponseValue(), dialog.getResponseData(), (short) dialog.getIndex());
                        }
                    });

                }
            } else {
                DialogHelper.showMessage(getActivity(), getString(R.string.warning), getString(R.string.cannot_change_wareHouse));
            }
        }
    };
    /**
     * Bound only in the Order module. deliveryAddresses is filled by setDeliveryAddressData when a
     * client is loaded or picked, and the picked code is saved on the header.
     */
    View.OnClickListener deliveryAddressListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (deliveryAddresses.size() > 0) {
                final DialogHelper.MPlusDialog dialog = DialogHelper.GetComboDialog(getActivity(), getContext(),
                        Converter.deliveryAddressToSpinnerItem(deliveryAddresses), false, Constants.Modules.Order);
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface _dialog) {
                        deliveryAddressCode = dialog.getResponseValue();
                        deliveryAddressTextView.setText(dialog.getResponseData());
                    }
                });

            }

        }
    };
    /**
     * Passes false as the edit flag so a manual tap can ask for a position even on an edited
     * document; Move documents are still skipped inside getLocation.
     */
    View.OnClickListener locationListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getLocation(false);
        }
    };
    /**
     * The three comment pickers share setComments and differ only in their option list and target
     * view.
     */
    View.OnClickListener comment1Listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setComments(comment1List, comment1TextView);
        }
    };
    View.OnClickListener comment2Listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setComments(comment2List, comment2TextView);
        }
    };
    View.OnClickListener comment3Listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setComments(comment3List, comment3TextView);
        }
    };
    /**
     * Only the picked text is kept. The payment text is saved on the header and is also matched
     * against campaign Text1 values in the limit, discount and campaign queries.
     */
    View.OnClickListener paymentListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (payments.size() > 0) {
                final DialogHelper.MPlusDialog dialog = DialogHelper.GetComboDialog(getActivity(), getContext(),
                        Converter.paymentToSpinnerItem(payments), false, Constants.Modules.Order);
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface _dialog) {
                        paymentTextView.setText(dialog.getResponseData());
                    }
                });
            }
        }
    };
    /**
     * The stored type comes from the list position plus one, not from the PriceType entry: picking
     * the third entry (index 2) gives priceType 3, which setPriceType then resolves through
     * GetPriceType by getType().
     */
    View.OnClickListener priceTypeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (lineFragment.products.size() == 0) {
                if (priceTypes.size() > 0) {
                    final DialogHelper.MPlusDialog dialog = DialogHelper.GetComboDialog(getActivity(), getContext(),
                            Converter.priceTypeToSpinnerItem(priceTypes), false, Constants.Modules.Order);
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface _dialog) {
                            setPriceType((short) (dialog.getIndex() + 1));
                        }
                    });

                }
            } else {
                DialogHelper.showMessage(getActivity(), getString(R.string.warning), getString(R.string.cannot_change_priceType));
            }
        }
    };
    /**
     * The picked client comes back through onActivityResult, which matches on the result code
     * CLIENT_ACTIVITY_TAG rather than on the request code.
     */
    View.OnClickListener clientListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (lineFragment.products.size() == 0) {
                Intent intent = new Intent(getActivity(), ClientActivity.class);
                intent.putExtra("module", InvoiceActivity.modules);
                startActivityForResult(intent, Tags.CLIENT_ACTIVITY_TAG);
            } else {
                DialogHelper.showMessage(getActivity(), getString(R.string.warning), getString(R.string.cannot_change_client));
            }

        }
    };
    /**
     * Options returned by CampaignManager.checkSaveCampaign during saveInvoice; the save listener
     * uses the clicked index to pick from this array.
     */
    String[] saveArrivalDataSource = new String[0];
    /**
     * Attached to warning dialogs that end a save attempt, so dismissing the warning allows
     * another save.
     */
    DialogInterface.OnClickListener isSavedListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            isSaved = false;
        }
    };
    /**
     * Text listing the promo products added, built by addPromoLineToLines and shown in the dialog
     * after a successful save.
     */
    private String promoInfo = "";

    /**
     * Empty for Arrival or a client without a category, and null until a client has been set.
     */
    public String getProductCategoryCondition() {
        return productCategoryCondition;
    }

    /**
     * Resets showOnMainQuantity so stock updates go to REST_INVENTORY columns unless a Move source
     * warehouse says otherwise. Initiliaze must run before refreshData, because refreshData fills
     * views and uses repositories that Initiliaze creates. LocationUtil is created last, so
     * getLocation runs only once it exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = R.layout.fragment_invoice;
        InvoiceActivity.showOnMainQuantity = false;
        if (InvoiceActivity.modules == Constants.Modules.Move) {
            isMoveFragment = true;
            layoutId =R.layout.fragment_move;
        }
        View view = inflater.inflate(layoutId, container, false);
        Initiliaze(view);
        refreshData();
        locationUtil = new LocationUtil();
        getLocation(InvoiceActivity.isEdit);
        return view;


    }

    /**
     * No position is requested for edited documents or moves. A request is started only when the
     * module uses GPS and locationUtil reports no request in progress; the result is written into
     * locationTextView.
     */
    private void getLocation(boolean isEdit) {
        if (!isEdit && !isMoveFragment) {
            if (useGpsByModule() && locationUtil.isStopped) {
                locationUtil.getLocation(getActivity(), null, locationTextView, false);
            }
        }
    }

    /**
     * Reads the per-module flags for the distance check, which include a Visit flag.
     * checkClientGpsData calls it only after useGpsByModule has passed.
     */
    private boolean checkGpsDistanceByModule() {
        Configuration.BaseAviable gpsModules = configuration.getIsAviableCheckGpsByModules();
        return (InvoiceActivity.modules == Constants.Modules.Order && gpsModules.isOnOrder())
                || (InvoiceActivity.modules == Constants.Modules.Arrival && gpsModules.isOnArrival()) ||
                (InvoiceActivity.modules == Constants.Modules.Sale && gpsModules.isOnSale()) || (InvoiceActivity.modules == Constants.Modules.Visit && gpsModules.isOnVisit());
    }

    /**
     * Per-module flags for using GPS at all; only Order, Arrival and Sale are consulted, so the
     * other modules never request or require a position.
     */
    private boolean useGpsByModule() {
        Configuration.BaseAviable gpsModules = configuration.getIsAviableUsingGpsByModules();
        return (InvoiceActivity.modules == Constants.Modules.Order && gpsModules.isOnOrder())
                || (InvoiceActivity.modules == Constants.Modules.Arrival && gpsModules.isOnArrival()) ||
                (InvoiceActivity.modules == Constants.Modules.Sale && gpsModules.isOnSale());
    }

    /**
     * Binds views and creates the repositories; field state is reset so refreshData starts clean.
     * Views found in both layouts come first; after that, the Move layout binds warehouse pickers
     * and the other layouts bind client, payment, comment, discount, location, gift and checkbox
     * views.
     */
    @Override
    public void Initiliaze(View view) {
        configuration = Configuration.Factory(getContext());
        isSaved = false;
        clientId = -1;
        deliveryAddressCode = "";
        wareHouseCode = null;
        newClientData = new NewClient();
        commentRepository = new CommentRepository();
        invoiceRepository = new InvoiceRepository();
        paymentRepository = new PaymentRepository();
        priceTypeRepository = new PriceTypeRepository();
        wareHouseRepository = new WareHouseRepository();
        productRepository = new ProductRepository();
        moveWareHouseRepository = new MoveWareHouseRepository();
        addProductButton = (Button) view.findViewById(R.id.invoice_add_product_button);
        comment1TextView = (TextView) view.findViewById(R.id.invoice_comment1_textView);
        priceTypeTextView = (TextView) view.findViewById(R.id.invoice_pricetype_textView);
        wareHouseTextView = (TextView) view.findViewById(R.id.invoice_wareHouse_textView);
        descriptionEditText = (EditText) view.findViewById(R.id.invoice_description_editView);
        wareHouseValidImageView = (ImageView) view.findViewById(R.id.invoice_wareHouse_valid_imageView);
        priceTypeValidImageView = (ImageView) view.findViewById(R.id.invoice_pricetype_valid_imageView);
        mainView = (LinearLayout) view.findViewById(R.id.invoice_main_view);
        deliveryAddressView = (LinearLayout) view.findViewById(R.id.invoice_delivery_address_view);
        // A view holds a single click listener, so in the Move module this binding is replaced
        // below by outWareHouseListener.
        wareHouseTextView.setOnClickListener(wareHouseListener);
        if (isMoveFragment) {
            inWareHouseTextView = (TextView) view.findViewById(R.id.invoice_in_wareHouse_textView);
            inWareHouseValidImageView = (ImageView) view.findViewById(R.id.invoice_in_wareHouse_valid_imageView);
            inWareHouseTextView.setOnClickListener(inWareHouseListener);
            wareHouseTextView.setOnClickListener(outWareHouseListener);
            wareHouseTextView.setHint(getString(R.string.out_wareHouse));
            inWareHouseTextView.setHint(getString(R.string.entry_warehouse));
        } else {
            clientRepository = new ClientRepository();
            campaignCheckBox = (CheckBox) view.findViewById(R.id.invoice_check_campaign_checkBox);
            discountCheckBox = (CheckBox) view.findViewById(R.id.invoice_check_discount_checkBox);
            checkGpsCheckBox = (CheckBox) view.findViewById(R.id.invoice_without_gps_checkBox);
            seperatePromotionsCheckBox = (CheckBox) view.findViewById(R.id.invoice_seperate_promotions_checkBox);
            clientTextView = (TextView) view.findViewById(R.id.invoice_client_textView);
            clientValidImageView = (ImageView) view.findViewById(R.id.invoice_client_valid_imageView);
            clientTextView.setOnClickListener(clientListener);
            paymentTextView = (TextView) view.findViewById(R.id.invoice_payment_type_textView);
            comment2TextView = (TextView) view.findViewById(R.id.invoice_comment2_textView);
            comment3TextView = (TextView) view.findViewById(R.id.invoice_comment3_textView);
            deliveryAddressTextView = (TextView) view.findViewById(R.id.invoice_delivery_address_textView);
            discountTextView = (TextView) view.findViewById(R.id.invoice_discount_textView);
            discountImageView = (ImageView) view.findViewById(R.id.invoice_discount_imageView);
            locationTextView = (TextView) view.findViewById(R.id.invoice_location_textView);
            locationImageView = (ImageView) view.findViewById(R.id.invoice_location_imageview);
            locationImageView.setOnClickListener(locationListener);
            comment2TextView.setOnClickListener(comment2Listener);
            comment3TextView.setOnClickListener(comment3Listener);
            paymentTextView.setOnClickListener(paymentListener);
            discountTextView.setOnClickListener(discountListener);
            multiSpinnerDataTextView = (TextView) view.findViewById(R.id.invoice_selectGift_textView);
            multiSpinnerDataTextView.setOnClickListener(selectGiftListener);
            multiSpinnerDataValidImageView = (ImageView) view.findViewById(R.id.invoice_giftSelection_imageView);
            // Delivery addresses apply only to orders; in the other modules the row is removed
            // from the layout, and deliveryAddressCode stays "".
            if (InvoiceActivity.modules == Constants.Modules.Order) {
                deliveryAddressTextView.setEnabled(true);
                deliveryAddressTextView.setOnClickListener(deliveryAddressListener);
            } else {
                mainView.removeView(deliveryAddressView);
            }
        }
        comment1TextView.setOnClickListener(comment1Listener);
        priceTypeTextView.setOnClickListener(priceTypeListener);
        // CheckSystemControl runs last because it may disable discountTextView, which exists only
        // once the non-move views are bound.
        SetAddProductButtonClick();
        CheckSystemControl();
    }

    /**
     * Applies configuration switches to the checkboxes. Arrival documents always get GPS checking
     * off and separate promotions disabled, and campaign and discount are unchecked and locked
     * when campaigns are not allowed on arrivals.
     */
    private void changeEnableControlsByConfg() {
        if (InvoiceActivity.modules != Constants.Modules.Move) {
            if (!configuration.isCheckCampaignCheckBox()) {
                campaignCheckBox.setEnabled(false);
            }
            if (!configuration.isCheckDiscountCheckBox()) {
                discountCheckBox.setEnabled(false);
            }
            if (!configuration.isCheckGpsControlCheckBox()) {
                checkGpsCheckBox.setEnabled(false);
            }
            if (!configuration.isSeperatePromotionsControlCheckBox()) {
                seperatePromotionsCheckBox.setEnabled(false);
            }
        }
        if (InvoiceActivity.modules == Constants.Modules.Arrival) {
            if (!configuration.getAviableCampaignOnArrival()) {
                campaignCheckBox.setChecked(false);
                campaignCheckBox.setEnabled(false);
                discountCheckBox.setChecked(false);
                discountCheckBox.setEnabled(false);
            }
            checkGpsCheckBox.setChecked(false);
            checkGpsCheckBox.setEnabled(false);
            seperatePromotionsCheckBox.setEnabled(false);
        }
    }

    /**
     * Runs only when editing. A read-only status locks every input and the add-product button, and
     * each branch touches only views that exist in its layout.
     */
    private void changeEnableControlsByStatus() {
        boolean isReadonly = Utils.isReadOnlyStatus(invoice.getStatus());
        if (isReadonly) {
            if (isMoveFragment) {
                inWareHouseTextView.setEnabled(false);
            } else {
                clientTextView.setEnabled(false);
                discountImageView.setEnabled(false);
                discountTextView.setEnabled(false);
                comment2TextView.setEnabled(false);
                comment3TextView.setEnabled(false);
                paymentTextView.setEnabled(false);
            }
            comment1TextView.setEnabled(false);
            descriptionEditText.setEnabled(false);
            addProductButton.setEnabled(false);
            priceTypeTextView.setEnabled(false);
            wareHouseTextView.setEnabled(false);
        }
    }

    /**
     * Builds the state for a new document or loads a stored one. Any exception shows the error and
     * closes the activity once the dialog button is pressed, so a failed load never leaves a
     * half-filled screen.
     */
    @Override
    public void refreshData() {
        try {
            changeEnableControlsByConfg();
            fillList();
            // A new document starts with New status, and the first option of each comment and
            // payment list is preselected when the list is not empty.
            if (InvoiceActivity.isEdit == false) {
                invoice = new Invoice();
                invoice.setStatus(Constants.Statuses.New);
                if (comment1List.size() > 0) {
                    comment1TextView.setText(comment1List.get(0).getName());
                }
                if (comment2List.size() > 0) {
                    comment2TextView.setText(comment2List.get(0).getName());
                }
                if (comment3List.size() > 0) {
                    comment3TextView.setText(comment3List.get(0).getName());
                }
                if (payments.size() > 0) {
                    paymentTextView.setText(payments.get(0).getName());
                }
            } else {
                // The order matters here: comment1 is set from the record, setClient may replace
                // it with the client's specode, and GetComment at the end applies the fallbacks.
                invoice = invoiceRepository.findById(InvoiceActivity.invoiceId);
                id = invoice.getId();
                guid = invoice.getGuid();
                date = invoice.getDate();
                type = invoice.getType();
                newClientData.setDataFromInvoice(invoice);
                comment1TextView.setText(invoice.getComment1());
                descriptionEditText.setText(invoice.getDescription());
                setPriceType(invoice.getPriceType());
                selectWareHouse(invoice.getWareHouseCode(), true);
                if (isMoveFragment) {
                    selectWareHouse(invoice.getInWareHouseCode(), false);
                } else {
                    locationTextView.setText(invoice.getLocation());
                    comment2TextView.setText(invoice.getComment3());
                    comment3TextView.setText(invoice.getComment4());
                    paymentTextView.setText(invoice.getComment2());
                    setClient(invoice.getClientId());
                    // The saved client discount; products outside the document get it for new lines.
                    discount = invoice.getClientDiscount();
                    discountTextView.setText(String.valueOf(discount));
                    Product.executeQuery("UPDATE PRODUCT SET DISCOUNT=? WHERE CURRENT_AMOUNT=0", String.valueOf(discount));
                    // Applies the default gift selections again and rebuilds multiDataFilter,
                    // because the filter is not stored on the invoice.
                    checkMultiSpinnerData();
                    seperatePromotionsCheckBox.setChecked(invoice.isSeperatePromotions());
                    if (InvoiceActivity.modules == Constants.Modules.Order) {
                        // The delivery address is looked up by client code, so a stored code that
                        // no longer matches any of that client's addresses leaves the field blank.
                        setDeliveryAddressData(invoice.getClientCode(), invoice.getDeliveryAddress());
                    }
                }
                comment1TextView.setText(GetComment());
                // Runs after every field is filled, so read-only documents show their data but
                // cannot be changed.
                changeEnableControlsByStatus();
            }
        } catch (Exception exc) {
            DialogHelper.showMessageWithButton(getActivity(), getString(R.string.error_occured),
                    exc.getMessage(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Loads the option lists for the current module. Warehouses always come from the Order
     * module's list, whatever the current module is.
     */
    private void fillList() {
        priceTypes = priceTypeRepository.GetPriceTypes();
        comment1List = commentRepository.GetCommentsByModule(InvoiceActivity.modules, Constants.CommentTypes.Comment1);
        comment2List = new ArrayList<>();
        comment3List = new ArrayList<>();
        payments = new ArrayList<>();
        wareHouses = wareHouseRepository.getWareHousesByModule(Constants.Modules.Order);
        // SelectDefaultWareHouse reads the first warehouse, so an empty list throws here and
        // refreshData's catch closes the screen.
        SelectDefaultWareHouse();
        if (Constants.Modules.Move != InvoiceActivity.modules) {
            payments = paymentRepository.GetPaymentsByModule(InvoiceActivity.modules);
            comment2List = commentRepository.GetCommentsByModule(InvoiceActivity.modules, Constants.CommentTypes.Comment2);
            comment3List = commentRepository.GetCommentsByModule(InvoiceActivity.modules, Constants.CommentTypes.Comment3);
        } else {
            // Move documents preselect the first input and output warehouse and the first price
            // type; other modules leave price type unset until a client is picked.
            inWareHouseList = moveWareHouseRepository.getAllByType(MoveWareHouse.WareHouseTypes.Input);
            outWareHouseList = moveWareHouseRepository.getAllByType(MoveWareHouse.WareHouseTypes.OutPut);
            if (inWareHouseList.size() > 0) {
                setInWareHouseData(inWareHouseList.get(0).getNumber(), inWareHouseList.get(0).getInfo(), (short) 0);
            }
            if (outWareHouseList.size() > 0) {
                setOutWareHouseData(outWareHouseList.get(0).getNumber(), outWareHouseList.get(0).getInfo(), (short) 0);
            }
            if (priceTypes.size() > 0) {
                setPriceType((short) (priceTypes.get(0).getType()));
            }
        }
    }

    /**
     * Clears the current address first, so a client without addresses, or an empty or unknown
     * code, leaves no address. The loop does not stop at a match, so with duplicate codes the last
     * match sets the text.
     */
    private void setDeliveryAddressData(String clientCode, String code) {
        deliveryAddressCode = "";
        deliveryAddressTextView.setText("");
        deliveryAddresses = DeliveryAddress.find(DeliveryAddress.class, "CLIENT_CODE='" + escapeSql(clientCode) + "'");
        if (deliveryAddresses.size() > 0 && Utils.stringIsNullOrEmpty(code) == false) {
            for (DeliveryAddress deliveryAddress : deliveryAddresses) {
                if (code.equals(deliveryAddress.getCode())) {
                    deliveryAddressTextView.setText(deliveryAddress.getName());
                    deliveryAddressCode = code;
                }
            }

        }
    }

    /**
     * Loads the client, fills the codes used by save and by the product filters, and marks the
     * client field valid. In Order and Sale a non-empty specode locks comment1 to that value.
     */
    private void setClient(long _clientId) {
        client = clientRepository.findById(_clientId);
        clientId = client.getId();
        clientSpecode = client.getSpecode();
        clientCode = client.getCode();
        clientTextView.setText(client.getName());
        productCategoryCondition = generateProductCategoryCondition(client.getProductCategory());
        clientValidImageView.setImageResource(R.drawable.icons8_done_red);
        if (!Utils.stringIsNullOrEmpty(clientSpecode) && (InvoiceActivity.modules == Constants.Modules.Order || InvoiceActivity.modules == Constants.Modules.Sale)) {
            comment1TextView.setText(clientSpecode);
            comment1TextView.setEnabled(false);
        }
    }

    /**
     * Example: category "C1" with product codes P1 and P2 builds " AND CODE IN ('P1','P2',", and
     * the trailing comma is cut before ")" closes the list. Arrival always gets "" so every
     * product is offered.
     */
    private String generateProductCategoryCondition(String categoryCode) {
        String whereClause = "";
        if (InvoiceActivity.modules == Constants.Modules.Arrival) {
            whereClause = "";
        } else if (!Utils.stringIsNullOrEmpty(categoryCode)) {
            whereClause = " AND CODE IN (";
            List<ProductCategory> categoryList = ProductCategory.find(ProductCategory.class, " CATEGORY_CODE='" + escapeSql(categoryCode) + "'");
            for (ProductCategory category : categoryList) {
                whereClause += "'" + escapeSql(category.getProductCode()) + "',";
            }
            whereClause = whereClause.substring(0, whereClause.length() - 1);
            whereClause += ")";
        }
        return whereClause;
    }

    /**
     * GetPriceType returns a blank PriceType when no entry has this type, so the label then shows
     * that object's default name.
     */
    private void setPriceType(short value) {
        this.priceType = value;
        priceTypeTextView.setText(GetPriceType(priceType).getName());
        priceTypeValidImageView.setImageResource(R.drawable.icons8_done_red);
    }

    /**
     * isOut true sets the outgoing or main warehouse, false sets the Move target. Outside Move,
     * the index and label are taken from the wareHouses list; in Move the code is also used as the
     * label, and setOutWareHouseData corrects the index when the code is in the list.
     */
    private void selectWareHouse(String code, boolean isOut) {

        if (isOut) {
            wareHouseCode = code;
            if (!isMoveFragment) {
                WareHouses wareHouse = getWareHouseByCode(wareHouseCode);
                if (wareHouse != null) {
                    wareHouseIndex = (short) wareHouse.getIndexx();
                    wareHouseTextView.setText(wareHouse.getName() + " (" + wareHouseCode + ")");
                }
            } else {
                setOutWareHouseData(code, code, (short) 0);
            }
            wareHouseValidImageView.setImageResource(R.drawable.icons8_done_red);

        } else {
            inWareHouseCode = code;
            inWareHouseTextView.setText(inWareHouseCode);
            inWareHouseValidImageView.setImageResource(R.drawable.icons8_done_red);
        }
    }

    /**
     * wareHouseIndex is not set here; it keeps its default of 0, which matches this first list
     * entry.
     */
    private void SelectDefaultWareHouse() {
        WareHouses wareHouse = wareHouses.get(0);
        wareHouseCode = wareHouse.getCode();
        wareHouseTextView.setText(wareHouse.getName() + " (" + wareHouseCode + ")");
        wareHouseValidImageView.setImageResource(R.drawable.icons8_done_red);
    }

    /**
     * Returns the index stored on the entry by setIndexx, and 0 when no code matches, which cannot
     * be told apart from the first warehouse.
     */
    public short GetWareHouseIndex(String code) {
        for (WareHouses wareHouse : wareHouses) {
            if (wareHouse.getCode().equals(code)) {
                return (short) wareHouse.getIndexx();
            }
        }
        return 0;
    }

    /**
     * Linear search by type number; a blank PriceType is returned instead of null, so callers can
     * read its name without a null check.
     */
    public PriceType GetPriceType(
            short priceType) {
        for (PriceType type : priceTypes) {
            if (type.getType() == priceType) {
                return type;
            }
        }
        return new PriceType();
    }

    /**
     * Read-only documents ignore the button. With auto refresh on in the Order module, products
     * are downloaded on a worker thread behind a non-cancelable progress dialog before the product
     * screen opens. Any exception falls back to opening the product screen directly.
     */
    public void SetAddProductButtonClick() {
        addProductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!Utils.isReadOnlyStatus(invoice.getStatus())) {
                        if (configuration.isAutoRefreshProducts() && InvoiceActivity.modules == Constants.Modules.Order) {
                            final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), getString(R.string.product_refresh_from_server),
                                    getString(R.string.product_refresh_from_server), true);
                            progressDialog.setCancelable(false);
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs synchronously on the worker thread; the discount is
                                    // pushed again afterwards so that freshly downloaded product
                                    // rows carry the client discount.
                                    MainService.getProducts(getActivity(), MainActivity.setting.getAgentCode());
                                    productRepository.SetDiscount(0, discount, discount);
                                    // The views are touched on the UI thread only.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            showProductActivity();
                                        }
                                    });
                                }
                            });
                            thread.start();
                            progressDialog.show();
                        } else {
                            showProductActivity();
                        }
                    }
                } catch (Exception ex) {
                    showProductActivity();
                }
            }
        });
    }

    /**
     * A client is required except in Move, and a warehouse is required in every module; the
     * missing field gets an inline error. The extras carry price type, warehouse index, client,
     * module and category filter, and the result returns under PRODUCT_ACTIVITY_TAG.
     */
    private void showProductActivity() {

        if (clientId == -1 && InvoiceActivity.modules != Constants.Modules.Move) {
            clientTextView.setError(getString(R.string.select_client));
        } else {
            if (wareHouseCode != null) {
                Intent intent = new Intent(getActivity(), ProductActivity.class);
                intent.putExtra("priceType", priceType);
                intent.putExtra("wareHouseIndex", wareHouseIndex);
                intent.putExtra("clientId", clientId);
                intent.putExtra("module", InvoiceActivity.modules);
                intent.putExtra("productCategoryCondition", productCategoryCondition);
                startActivityForResult(intent, Tags.PRODUCT_ACTIVITY_TAG);
            } else {
                wareHouseTextView.setError(getString(R.string.cannot_empty));
            }
        }
    }

    /**
     * Same checks and extras as showProductActivity, but it opens the image catalog only when
     * configuration allows product images, and it uses the same request code so the result is
     * handled identically.
     */
    public void showCatalogProductActivity() {
        if (configuration.isUseProductImage()) {
            if (clientId == -1 && InvoiceActivity.modules != Constants.Modules.Move) {
                clientTextView.setError(getString(R.string.select_client));
            } else {
                if (wareHouseCode != null) {
                    Intent intent = new Intent(getActivity(), CatalogActivity.class);
                    intent.putExtra("priceType", priceType);
                    intent.putExtra("wareHouseIndex", wareHouseIndex);
                    intent.putExtra("clientId", clientId);
                    intent.putExtra("module", InvoiceActivity.modules);
                    intent.putExtra("productCategoryCondition", productCategoryCondition);
                    startActivityForResult(intent, Tags.PRODUCT_ACTIVITY_TAG);
                } else {
                    wareHouseTextView.setError(getString(R.string.cannot_empty));
                }
            }
        } else {
            DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.catalog_not_permission));
        }
    }

    /**
     * Besides finding the entry, it writes the entry's list position through setIndexx, which is
     * why callers can read getIndexx right after. It returns null when no code matches.
     */
    private WareHouses getWareHouseByCode(String code) {
        WareHouses wareHouse;
        for (int i = 0; i < wareHouses.size(); i++) {
            if (wareHouses.get(i).getCode().equals(code)) {
                wareHouse = wareHouses.get(i);
                wareHouse.setIndexx(i);
                return wareHouse;
            }
        }
        return null;
    }

    /**
     * Checks the first entry of each run of equal indexes. Example: indexes 1,1,2,2,2 give checked
     * true,false,true,false,false. Entries of a group must be adjacent: 1,2,1 checks all three.
     */
    private void selectDefaultMultiSpinnerData() {
        int lastIndex = -1;
        for (int i = 0; i < multiData.size(); i++) {
            if (lastIndex != multiData.get(i).getIndex()) {
                multiData.get(i).setChecked(true);
                lastIndex = multiData.get(i).getIndex();
            } else {
                multiData.get(i).setChecked(false);
            }
        }
    }

    /**
     * Example: checked data "A" and "B" show "A,B" in the view, and the filter becomes " AND
     * MULTI_DATA IN ('','A','B')", so campaigns without multi data always stay eligible.
     */
    private void setMultiDataFilter() {
        multiDataFilter = "";
        for (int i = 0; i < multiData.size(); i++) {
            if (multiData.get(i).isChecked()) {
                multiDataFilter += multiData.get(i).getData() + ",";
            }
        }
        // Nothing checked (after "clear all") leaves no trailing comma to drop; the filter then
        // accepts '' only.
        if (multiDataFilter.length() > 0)
            multiDataFilter = multiDataFilter.substring(0, multiDataFilter.length() - 1);
        multiSpinnerDataTextView.setText(multiDataFilter);
        multiDataFilter = " AND MULTI_DATA IN ('','" + escapeSql(multiDataFilter).replace(",", "','") + "')";
    }

    /**
     * The branch is chosen by resultCode, so the child screens must return the tag as their result
     * code. A cancelled pick with no data throws inside the try and is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == Tags.CLIENT_ACTIVITY_TAG) {
                Bundle bundle = data.getExtras();
                long pickedClientId = bundle.getLong("clientId", -1);
                // With a visit required, an unvisited client is refused before any client data is
                // loaded.
                if (checkHasClientVisit(pickedClientId)) {
                    client = clientRepository.findById(pickedClientId);
                    if (client != null) {
                        setSelectedClientData(bundle);
                        // An empty code is passed so no delivery address is preselected for the
                        // newly picked client.
                        setDeliveryAddressData(client.getCode(), "");
                    }
                } else {
                    DialogHelper.showMessage(getActivity(), getString(R.string.warning), getString(R.string.firstly_must_be_visit));
                }

            } else if (resultCode == Tags.PRODUCT_ACTIVITY_TAG || resultCode == Tags.PRODUCT_ARCHIVE_ACTIVITY_TAG) {
                // The line list is rebuilt from product state after products were chosen.
                lineFragment.refreshInvoiceLines();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * True when the module is neither Order nor Sale, when the visit lock is off, or when at least
     * one stored Invoice row for the client has TRCODE=10.
     */
    private boolean checkHasClientVisit(long clientId) {

        return (InvoiceActivity.modules == Constants.Modules.Order || InvoiceActivity.modules == Constants.Modules.Sale) == false
                || configuration.isLockOrderIfNotVisit() == false
                || Invoice.count(Invoice.class, " CLIENTREF=" + String.valueOf(clientId) + " AND TRCODE=10", null) > 0;
    }

    /**
     * The order is deliberate: price type and discount come from the picker's result first, then
     * product rows and sale-case discounts are updated, and only then does setClient load the
     * client's codes and category filter. A promo filter containing '#' marks the document type
     * Promotion; otherwise the type is left as it was.
     */
    private void setSelectedClientData(Bundle bundle) {
        if (client.getIsNew() && InvoiceActivity.modules == Constants.Modules.Order) {
            setNewClientDataToInvoice(bundle);
        } else {
            newClientData = new NewClient();
        }
        setPriceType(bundle.getShort("clientPriceType"));
        setDiscount(bundle.getFloat("clientDiscount"));
        // Writes the picked discount into DISCOUNT of every product row, not only the rows already
        // in the document.
        Product.executeQuery("UPDATE PRODUCT SET DISCOUNT='" + bundle.getFloat("clientDiscount") + "'");
        InvoiceManager.ApplySaleCaseDiscount(client.getId(), bundle.getFloat("clientDiscount"));
        setClient(client.getId());
        checkMultiSpinnerData();
        if (Utils.stringIsNullOrEmpty(client.getPromoFilter()) == false && client.getPromoFilter().contains("#")) {
            type = Constants.InvoiceType.Promotion;
        }
    }

    /**
     * Applies default gift choices and the filter as soon as a client is set, so campaigns are
     * filtered even if the gift dialog is never opened. The valid icon is set even when
     * configuration has no options.
     */
    private void checkMultiSpinnerData() {
        multiData = configuration.getMultiSpinnerData();
        if (multiData.size() > 0) {
            selectDefaultMultiSpinnerData();
            setMultiDataFilter();
        }
        multiSpinnerDataValidImageView.setImageResource(R.drawable.icons8_done_red);
    }

    /**
     * Copies the picker's new-client extras one by one; missing string keys give null and missing
     * boolean keys give false.
     */
    public void setNewClientDataToInvoice(Bundle bundle) {
        newClientData.setAddress(bundle.getString("newClientAddress"));
        newClientData.setNote(bundle.getString("newClientNote"));
        newClientData.setVoen(bundle.getString("newClientVoen"));
        newClientData.setVoenName(bundle.getString("newClientVoenName"));
        newClientData.setPhoneNumber(bundle.getString("newClientPhoneNumber"));
        newClientData.setClientName(bundle.getString("newClientName"));
        newClientData.setObjectName(bundle.getString("newClientObject"));
        newClientData.setDistricts(bundle.getString("newClientDistricts"));
        newClientData.setArea(bundle.getString("newClientArea"));
        newClientData.setCashCount(bundle.getString("newClientCashCount"));
        newClientData.setEmployeeCount(bundle.getString("newClientEmployeeCount"));
        newClientData.setBarcodeReader(bundle.getBoolean("newClientBarcodeReader"));
        newClientData.setSelfService(bundle.getBoolean("newClientSelfService"));
        newClientData.setObjectTypes(bundle.getString("newClientObjecTypes"));
        newClientData.setRouteDays(bundle.getString("newClientRouteDays"));
        newClientData.setCoolerTypes(bundle.getString("newClientCoolerTypes"));
    }

    /**
     * The float goes through String and back, so the stored value equals the shown text. Unlike
     * the discount dialog, this passes 0 as the third argument to SetDiscount.
     */
    public void setDiscount(float disc) {
        String value = String.valueOf(disc);
        discountTextView.setText(value);
        discount = Float.parseFloat(value);
        productRepository.SetDiscount(0, discount, 0);
    }

    /**
     * A code that is not in the wareHouses list sets showOnMainQuantity, so addNewInvoice adjusts
     * ON_MAIN instead of a REST_INVENTORY column. When the code is found, its list position
     * replaces the index that was passed in.
     */
    private void setOutWareHouseData(String code, String text, short index) {
        wareHouseCode = code;
        wareHouseIndex = index;
        wareHouseTextView.setText(text);
        WareHouses wareHouse = getWareHouseByCode(code);
        if (wareHouse == null) {
            InvoiceActivity.showOnMainQuantity = true;
        } else {
            InvoiceActivity.showOnMainQuantity = false;
            wareHouseIndex = (short) wareHouse.getIndexx();
        }
    }


    /**
     * Stores only the code, index and label; the target warehouse's stock is not touched by
     * addNewInvoice.
     */
    private void setInWareHouseData(String code, String text, short index) {
        inWareHouseCode = code;
        inwareHouseIndex = index;
        inWareHouseTextView.setText(text);
    }

    /**
     * Shared picker for the three comment fields; nothing happens when the list is empty, and the
     * picked text is written when the dialog closes.
     */
    private void setComments(List<Comment> comments, final TextView textView) {
        if (comments.size() > 0) {
            final DialogHelper.MPlusDialog dialog = DialogHelper.GetComboDialog(getActivity(), getContext(),
                    Converter.commentToSpinnerItem(comments), false, Constants.Modules.Order);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface _dialog) {
                    textView.setText(dialog.getResponseData());
                }
            });
        }
    }

    /**
     * Missing client, warehouse or price type fails silently; those fields already show their own
     * state. A Move with the same source and target, or a document without lines, fails with a
     * toast. Sale documents also pass description and comments through
     * CampaignManager.checkComments, and a non-empty message blocks the save.
     */
    private boolean IsValid() {
        if (((clientId == -1) && (InvoiceActivity.modules != Constants.Modules.Move))
                || Utils.stringIsNullOrEmpty(wareHouseCode) || priceType == -1) {
            return false;
        } else if (CheckMoveWareHouses() == false) {
            Toast.makeText(getContext(), getString(R.string.cannot_same_wareHouse), Toast.LENGTH_SHORT).show();
            return false;
        } else if (lineFragment.invoiceLines.size() == 0) {
            Toast.makeText(getContext(), getString(R.string.not_selected_products), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (InvoiceActivity.modules == Constants.Modules.Sale) {
            String message = CampaignManager.checkComments(descriptionEditText.getText().toString(), "save_comment_sale", comment1TextView.getText().toString(), comment2TextView.getText().toString());
            if (!message.equals("")) {
                DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), message);
                return false;
            }
        }
        return true;
    }

    /**
     * Example: a client promo filter "A,B" gives " AND (FILTER_PROMO_CL IN ('A','B') or
     * (FILTER_PROMO_CL=''))", followed by multiDataFilter. Move has no client, so only the gift
     * filter applies, and it stays "" there.
     */
    private String getWhereClause() {
        String whereClause = "";
        if (InvoiceActivity.modules != Constants.Modules.Move) {
            String filterPromo = client.getPromoFilter();
            if (Utils.stringIsNullOrEmpty(filterPromo) == false) {
                whereClause = " AND (FILTER_PROMO_CL IN ('" + escapeSql(filterPromo).replace(",", "','") + "') or (FILTER_PROMO_CL=''))";
            }
        }
        whereClause = whereClause + multiDataFilter;
        return whereClause;
    }

    /**
     * Entry point for saving. GPS is checked first, then read-only status, then IsValid. A new
     * document gets its date, guid and id only after validation passes. For Arrival, Sale and
     * Order, CampaignManager.checkSaveCampaign may return options; the save then continues only
     * from selectListener, and it continues at once when the array is empty.
     */
    public void saveInvoice() {
        if (!isSaved) {
            isSaved = true;
            if (checkClientGpsData()) {
                if (Utils.isReadOnlyStatus(invoice.getStatus()) == false) {
                    if (IsValid()) {
                        if (InvoiceActivity.isEdit == false) {
                            date = new Date();
                            guid = UUID.randomUUID().toString();
                            id = SugarManager.GetMaxInvoiceId(getContext());
                        }
                        // Computed once and shared by every check in saveInvoiceNextPart, so all
                        // campaign queries of one save see the same client and gift filters.
                        final String whereClause = getWhereClause();
                        comment = GetComment();
                        if (InvoiceActivity.modules != Constants.Modules.Move) {
                            allowCampaign = campaignCheckBox.isChecked();
                            allowDiscount = discountCheckBox.isChecked();
                        }

                        if (InvoiceActivity.modules == Constants.Modules.Arrival || InvoiceActivity.modules == Constants.Modules.Sale
                                || InvoiceActivity.modules == Constants.Modules.Order) {
                            final CountDownLatch latch = new CountDownLatch(1);
                            DialogInterface.OnClickListener selectListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (InvoiceActivity.modules == Constants.Modules.Arrival) {
                                        // For Arrival the picked option replaces the comment2
                                        // text, which addNewInvoice reads from the view; for other
                                        // modules it replaces the comment1 value passed on.
                                        comment2TextView.setText(saveArrivalDataSource[which]);
                                    } else {
                                        comment = saveArrivalDataSource[which];
                                    }
                                    saveInvoiceNextPart(whereClause, comment, "");
                                }
                            };
                            saveArrivalDataSource = CampaignManager.checkSaveCampaign(getActivity(), selectListener, InvoiceActivity.modules);
                            if (saveArrivalDataSource.length == 0) {
                                saveInvoiceNextPart(whereClause, comment, "");
                            }
                        } else {
                            saveInvoiceNextPart(whereClause, comment, "");
                        }
                    } else {
                        isSaved = false;
                    }
                } else {
                    DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.cannot_update_invoice));
                }
            } else {
                isSaved = false;
            }
        }
    }

    /**
     * A 'save_comment' campaign whose CODE equals comment1 blocks the save with its Text2 when any
     * product row in the document has a different SPECODE. Example: comment1 "X" and one product
     * with SPECODE "Y" give false and that text.
     */
    private Pair<Boolean, String> validateBySaveComment(String whereClause) {
        String comment1 = comment1TextView.getText().toString();
        List<Campaign> campaigns = Campaign.find(Campaign.class, " TYPE in ('save_comment') AND CODE='" + escapeSql(comment1TextView.getText().toString()) + "' " + whereClause);
        String message = "";
        boolean result = true;
        if (campaigns.size() > 0) {
            Campaign campaign = campaigns.get(0);
            if (Product.count(Product.class, "CURRENT_AMOUNT>0 AND  SPECODE<>'" + escapeSql(comment1) + "'", null) > 0) {
                result = false;
                message = campaign.getText2();
            }
        }
        return new Pair<>(result, message);
    }

    /**
     * Steps in order: save-comment rule, sum and weight limits, arrival sum limit, discount
     * recalculation or reset, risk limit, promo campaigns with a stock check, then writing the
     * document. Each failure shows a warning whose button re-enables saving.
     */
    private void saveInvoiceNextPart(String whereClause, String comment, String limitMessage) {
        Pair<Boolean, String> saveCommentResult = validateBySaveComment(whereClause);
        if (saveCommentResult.first) {
            String sumWeightLimitMessage;
            // Outside Move and Arrival, the sum and weight messages are joined, so a message from
            // either limit blocks the save.
            if (InvoiceActivity.modules != Constants.Modules.Move && InvoiceActivity.modules != Constants.Modules.Arrival
                    && Utils.stringIsNullOrEmpty(sumWeightLimitMessage = CheckSumLimit(whereClause) + CheckWeightLimit(whereClause)) == false) {
                DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), sumWeightLimitMessage, isSavedListener);
            } else {
                String arrivalLimitMessage;
                if (Utils.stringIsNullOrEmpty(arrivalLimitMessage = CheckArrivalSumLimit(whereClause))) {
                    // The discount engine runs for every module except Move; for Arrival it runs
                    // only when configuration allows campaigns on arrivals.
                    if (InvoiceActivity.modules != Constants.Modules.Move && (InvoiceActivity.modules != Constants.Modules.Arrival
                            || (InvoiceActivity.modules == Constants.Modules.Arrival && configuration.getAviableCampaignOnArrival()))) {
                        if (allowDiscount) {
                            existsDisc = false;
                            // Every row goes back to the client discount with tiers 2 to 6 at zero
                            // before recalculating, so repeated save attempts do not pile campaign
                            // discounts on top of each other.
                            Product.executeQuery("UPDATE PRODUCT SET DISCOUNT='" + String.valueOf(client.getDiscount()) + "',DISCOUNT2=0,DISCOUNT3=0,DISCOUNT4=0,DISCOUNT5=0,DISCOUNT6=0  ");
                            discCampQueryList = new ArrayList<>();
                            // Tier "" works on DISCOUNT and campaign types without a prefix; tiers
                            // "2" to "6" work on DISCOUNT2 to DISCOUNT6 and types prefixed with
                            // that digit, such as "2disc".
                            checkDiscounts(whereClause, "");
                            checkDiscounts(whereClause, "2");
                            checkDiscounts(whereClause, "3");
                            checkDiscounts(whereClause, "4");
                            checkDiscounts(whereClause, "5");
                            checkDiscounts(whereClause, "6");
                            discountLastControl(whereClause);
                        } else if (configuration.isResetDiscount()) {
                            discount = 0;
                            Product.executeQuery("UPDATE PRODUCT SET DISCOUNT=0,DISCOUNT2=0,DISCOUNT3=0,DISCOUNT4=0,DISCOUNT5=0,DISCOUNT6=0,MANUAL_DISCOUNT='0'");
                            lineFragment.refreshInvoiceLines();
                        }
                    }

                    float riskLimit = 0;
                    // The risk limit applies to Sale and Order unless configuration exempts the
                    // current comment. It uses netTotalSum, which was refreshed after the
                    // discounts were recalculated.
                    if ((InvoiceActivity.modules == Constants.Modules.Sale || InvoiceActivity.modules == Constants.Modules.Order)
                            && configuration.checkRiskLimitComment(comment) == false) {
                        riskLimit = checkRiskLimit(lineFragment.netTotalSum);
                    }

                    // checkRiskLimit returns the amount over the limit, so 0 means within the
                    // limit and any positive value blocks the save.
                    if (riskLimit == 0) {
                        boolean isAllow = true;

                        // Promo lines are rebuilt from scratch on each save across all six tiers.
                        // They are added to the document only if the stock check passes; otherwise
                        // they are dropped and the save is refused below.
                        if (allowCampaign) {
                            lineFragment.promoInvoiceLines = new ArrayList<>();
                            promoData = "";
                            checkCoifCampaigns(whereClause, "");
                            checkCoifCampaigns(whereClause, "2");
                            checkCoifCampaigns(whereClause, "3");
                            checkCoifCampaigns(whereClause, "4");
                            checkCoifCampaigns(whereClause, "5");
                            checkCoifCampaigns(whereClause, "6");
                            isAllow = checkRestCampaign();
                            if (isAllow) {
                                addPromoLineToLines();
                            } else {
                                lineFragment.promoInvoiceLines = new ArrayList<>();
                            }
                        }

                        // notProduct tells whether the last promo line added named an unknown
                        // product, which blocks the save even when campaigns passed.
                        if (notProduct == false) {
                            if (isAllow) {
                                // Editing deletes the old header and lines first, then the
                                // document is written again with the same id, guid and date.
                                removeOldInvoice();
                                addNewInvoice(id, guid, comment, date);
                                // Product state is reset through the repository only after
                                // addNewInvoice has read the lines and updated stock.
                                productRepository.resetProducts();
                                if (isMoveFragment == false && client.getRiskLimit() != 999999) {
                                    readOnlyClientDocs(id);
                                }
                                // When promo products were added, their list is shown, and the
                                // auto-refresh check runs only after that dialog is confirmed.
                                if (lineFragment.promoInvoiceLines.size() > 0) {
                                    DialogHelper.showMessageWithButton(getActivity(), getString(R.string.added_promo_product), promoInfo, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            InvoiceManager.checkAutoRefresh(getActivity());
                                        }
                                    });
                                } else {
                                    InvoiceManager.checkAutoRefresh(getActivity());
                                }
                            } else {
                                DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.not_promo_product), isSavedListener);
                            }
                        } else {
                            DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.not_found_promo_product), isSavedListener);
                        }
                    } else {
                        DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), getString(R.string.overload_risk_limit) + " " + String.valueOf(Utils.Round(riskLimit, 2)), isSavedListener);
                    }
                } else {
                    DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), arrivalLimitMessage, isSavedListener);
                }
            }
        } else {
            DialogHelper.showMessageWithButton(getActivity(), getString(R.string.warning), saveCommentResult.second, isSavedListener);
        }
    }

    /**
     * With this option on in Order or Sale, every other invoice and cash document of the client is
     * marked Readonly, except those with FromSystem status. Rows are selected through the clientId
     * field, not a parameter.
     */
    private void readOnlyClientDocs(long id) {
        if (configuration.isReadOnlyAfterPrint() && (InvoiceActivity.modules == Constants.Modules.Order ||
                InvoiceActivity.modules == Constants.Modules.Sale)) {
            List<Invoice> invoices = Invoice.find(Invoice.class, " CLIENTREF='" + String.valueOf(clientId) + "' ");
            for (Invoice invoice : invoices) {
                if (invoice.getId() != id && invoice.getStatus() != Constants.Statuses.FromSystem) {
                    invoice.setStatus(Constants.Statuses.Readonly);
                    invoice.save();
                }
            }
            List<Cash> cashes = Cash.find(Cash.class, " CLIENTREF='" + String.valueOf(clientId) + "' ");
            for (Cash cash : cashes) {
                if (cash.getStatus() != Constants.Statuses.FromSystem) {
                    cash.setStatus(Constants.Statuses.Readonly);
                    cash.save();
                }
            }
        }
    }

    /**
     * Returns how far debt plus this document would exceed the client's risk limit. Example: debt
     * 800, total 300 and limit 1000 return 100; debt 500 returns 0.
     */
    private float checkRiskLimit(float total) {
        float result = 0;
        if ((InvoiceActivity.modules == Constants.Modules.Sale || InvoiceActivity.modules == Constants.Modules.Order)) {
            float debt = clientRepository.getClientLocBalance(getActivity(), client.getLocBalance(), clientId);
            float riskLimit = client.getRiskLimit();

            if (debt + total > riskLimit) {
                result = (debt + total) - riskLimit;
            }
        }
        return result;
    }

    /**
     * Promo lines join invoiceLines so addNewInvoice saves them. Each one adds a line such as
     * "\nName:5.0" to promoInfo for the dialog shown after saving.
     */
    private void addPromoLineToLines() {
        for (InvoiceLine line : lineFragment.promoInvoiceLines) {
            lineFragment.invoiceLines.add(line);
            promoInfo += "\n" + line.getProductName() + ":" + String.valueOf(line.getAmount());
        }
    }

    /**
     * A promo line that asks for more than the stock in the current warehouse blocks the save only
     * when negative stock is not allowed for Order or Sale. Arrival and other modules never block,
     * and the first blocking line stops the loop.
     */
    private boolean checkRestCampaign() {
        boolean result = true;
        for (InvoiceLine line : lineFragment.promoInvoiceLines) {
            Product product = productRepository.GetProductByCode(line.getProductCode());
            if (product.getRestInventory(wareHouseIndex, true, false) < line.getAmount()) {
                if ((configuration.isAviableOrderMinusControl() == false && InvoiceActivity.modules == Constants.Modules.Order)
                        || (configuration.isAviableSaleMinusControl() == false && InvoiceActivity.modules == Constants.Modules.Sale)) {
                    result = false;
                    break;
                }

            }
        }
        return result;
    }

    /**
     * Runs the promo families for one tier in a fixed order; every family adds to
     * lineFragment.promoInvoiceLines through AddPromoLine, except CheckMultiSelectSub, which
     * records promoData instead.
     */
    private void checkCoifCampaigns(String whereClause, String index) {
        CheckCoifCamp(whereClause, index);
        CheckCoifUnit2Camp(whereClause, index);
        CheckGroupCoif(whereClause, index);
        CheckGroupCoifUnit2(whereClause, index);
        CheckGroupCoifUnit3(whereClause, index);
        CheckGroupCoifBetween(whereClause, index);
        CheckGroupCoifBetweenUnit2(whereClause, index);
        CheckGroupCoifBetweenUnit3(whereClause, index);
        CheckGroupTotalCoif(whereClause, index);
        CheckTotalCoif(whereClause, index);
        CheckMultiSelectSub(whereClause, index);
    }

    /**
     * Example: priceType 2 builds "(PRICE2-COALESCE(CURRENT_PRICE,0))"; a row with amount 3,
     * PRICE2 10, no CURRENT_PRICE and DISCOUNT 10 adds 3*10*0.9 = 27. A 'sumlimit' campaign whose
     * CF1..CF2 range excludes the total and whose Text1 matches payment or comment1, or is blank,
     * returns its Text2.
     */
    private String CheckSumLimit(String whereClause) {
        String priceQuery = "(PRICE" + String.valueOf(priceType) + "-COALESCE(CURRENT_PRICE,0))";
        String query = "SELECT SUM((CURRENT_AMOUNT*" + priceQuery + ")*(1-DISCOUNT/100)) FROM PRODUCT WHERE CURRENT_AMOUNT>0 ";
        String result = SugarManager.executeSelect(getActivity(), query);
        // SUM over no rows yields an empty result, which is read as 0 so the parse below does not
        // fail.
        if (result.equals("")) {
            result = "0";
        }
        float totalAmount = Float.parseFloat(result);
        List<Campaign> campaigns = Campaign.find(Campaign.class, " TYPE in ('sumlimit') AND " + totalAmount + " NOT BETWEEN CF1 and CF2 " + "AND (Text1='" + escapeSql(paymentTextView.getText().toString()) + "' or Text1='" + escapeSql(comment1TextView.getText().toString()) + "' or Text1='' ) " + whereClause);
        return (campaigns.size() > 0) ? campaigns.get(0).getText2() : "";
    }

    /**
     * Same document total as CheckSumLimit, checked against 'sumlimit_arrival' ranges; it has no
     * Text1 condition and returns "" outside Arrival.
     */
    private String CheckArrivalSumLimit(String whereClause) {
        if (InvoiceActivity.modules == Constants.Modules.Arrival) {
            String priceQuery = "(PRICE" + String.valueOf(priceType) + "-COALESCE(CURRENT_PRICE,0))";
            String query = "SELECT SUM((CURRENT_AMOUNT*" + priceQuery + ")*(1-DISCOUNT/100)) FROM PRODUCT WHERE CURRENT_AMOUNT>0 ";
            String result = SugarManager.executeSelect(getActivity(), query);
            if (result.equals("")) {
                result = "0";
            }
            float totalAmount = Float.parseFloat(result);
            List<Campaign> campaigns = Campaign.find(Campaign.class, " TYPE in ('sumlimit_arrival') AND " + totalAmount + " NOT BETWEEN CF1 and CF2 " + whereClause);
            if (campaigns.size() > 0) {
                return campaigns.get(0).getText2();
            }
        }
        return "";
    }

    /**
     * Total weight of the document's rows against 'weightlimit' ranges; any failure in the query
     * or the parse yields "", so the weight limit does not block the save.
     */
    private String CheckWeightLimit(String whereClause) {
        try {
            String query = "SELECT SUM(CURRENT_AMOUNT*WEIGHT) FROM PRODUCT WHERE CURRENT_AMOUNT>0 ";
            String result = SugarManager.executeSelect(getActivity(), query);
            if (result.equals("")) {
                result = "0";
            }
            float totalAmount = Float.parseFloat(result);
            List<Campaign> campaigns = Campaign.find(Campaign.class, " TYPE in ('weightlimit') AND " + totalAmount + " NOT BETWEEN CF1 and CF2 " + whereClause);
            if (campaigns.size() > 0) {
                return campaigns.get(0).getText2();
            }
        } catch (Exception ex) {

        }
        return "";
    }

    /**
     * Quantity campaigns over a list of product codes. Example: minimum 10, maximum 100,
     * coefficient1 6, coefficient2 1 and a total of 20 units give (int)(20/6) = 3 and a promo
     * amount of 3. Text2, when set, is the discount percent on the promo line; otherwise it is
     * 100.
     */
    private void CheckCoifCamp(String whereClause, String index) {
        List<Campaign> campaigns = Campaign.find(Campaign.class, " TYPE in ('" + index + "coif','" + index + "coif_multi') AND (Text1='" + escapeSql(paymentTextView.getText().toString()) + "' or Text1='" + escapeSql(comment1TextView.getText().toString()) + "' or Text1='' ) " + whereClause);
        for (Campaign campaign : campaigns) {
            String groupFilter = "CODE IN ('" + escapeSql(campaign.getCode()).replace(",", "','") + "')";
            String query = "SELECT SUM(CURRENT_AMOUNT) FROM PRODUCT WHERE CURRENT_AMOUNT>0 AND " + groupFilter + " ";
            String result = SugarManager.executeSelect(getActivity(), query);
            float promoDiscount = 100;
            if (Utils.stringIsNullOrEmpty(campaign.getText2()) == false) {
                promoDiscount = Float.parseFloat(campaign.getText2());
            }
            if (result.equals("")) {
                result = "0";
            }
            float totalAmount = Float.parseFloat(result);
            if (totalAmount >= campaign.getMinimum() && totalAmount <= campaign.getMaximum()) {
                // The int cast rounds down, so only whole multiples of coefficient1 earn promo
                // units.
                int coefficient = (int) (totalAmount / campaign.getCoefficient1());
                float promoAmount = coefficient * campaign.getCoefficient2();
                AddPromoLine(campaign.getPromoCode(), promoAmount, index, promoDiscount);
                if (notProduct) {
                    break;
                }
            }
        }
    }

    /**
     * Counts in a second unit: amount * UNIT_CF1 / UNIT_CF2, with a missing UNIT_CF2 read as 1.
     * Example: 24 pieces with UNIT_CF1 1 and UNIT_CF2 12 count as 2. Unlike CheckCoifCamp, there
     * is no Text1 condition.
     */
    private void CheckCoifUnit2Camp(String whereClause, String index) {
        List<Campaign> campaigns = Campaign.find(Campaign.class, " TYPE in ('" + index + "coif_multi_unit2') " + whereClause);
        for (Campaign campaign : campaigns) {
            String groupFilter = "CODE IN ('" + escapeSql(campaign.getCode()).replace(",", "','") + "')";
            String query = "SELECT SUM((CAST(CURRENT_AMOUNT as float))*(CAST(UNIT_CF1 as float))/(CAST(COALESCE(UNIT_CF2,1) as float))) FROM PRODUCT WHERE CURRENT_AMOUNT>0 AND " + groupFilter + " ";
            String result = SugarManager.executeSelect(getActivity(), query);
            if (result.equals("")) {
                result = "0";
            }
            float totalAmount = Float.parseFloat(result);
            float promoDiscount = 100;
            if (Utils.stringIsNullOrEmpty(campaign.getText2()) == false) {
                promoDiscount = Float.parseFloat(campaign.getText2());
            }
            if (totalAmount >= campaign.getMinimum() && totalAmount <= campaign.getMaximum()) {
                int coefficient = (int) (totalAmount / campaign.getCoefficient1());
                float promoAmount = coefficient * campaign.getCoefficient2();
                AddPromoLine(campaign.getPromoCode(), promoAmount, index, promoDiscount);
                if (notProduct) {
                    break;
                }
            }
        }
    }

    /**
     * Same arithmetic as CheckCoifCamp, but products are matched by SUB_GROUP and there is no
     * Text1 condition.
     */
    private void CheckGroupCoif(String whereClause, String index) {
        List<Campaign> campaigns = Campaign.find(Campaign.class, " TYPE in ('" + index + "grpcoif','" + index + "grpcoif_multi') " + whereClause);
        for (Campaign campaign : campaigns) {
            String groupFilter = "SUB_GROUP IN ('" + escapeSql(campaign.getCode()).replace(",", "','") + "')";
            String query = "SELECT SUM(CURRENT_AMOUNT) FROM PRODUCT WHERE CURRENT_AMOUNT>0 AND " + groupFilter + " ";
            String result = SugarManager.executeSelect(getActivity(), query);
            float promoDiscount = 100;
            if (Utils.stringIsNullOrEmpty(campaign.getText2()) == false) {
                promoDiscount = Float.parseFloat(campaign.getText2());
            }
            if (result.equals("")) {
                result = "0";
            }
            float totalAmount = Float.parseFloat(result);
            if (totalAmount >= campaign.getMinimum() && totalAmount <= campaign.getMaximum()) {
                int coefficient = (int) (totalAmount / campaign.getCoefficient1());
                float promoAmount = coefficient * campaign.getCoefficient2();

                AddPromoLine(campaign.getPromoCode(), promoAmount, index, promoDiscount);
                if (notProduct) {
                    break;
                }
            }
        }
    }

    /**
     * Range variant: when the subgroup amount lies within coefficient1..coefficient2, a fixed
     * promo quantity parsed from the campaign's ClientCode is added. Example: range 10..50,
     * ClientCode "2" and 30 units add 2 units.
     */
    private void CheckGroupCoifBetween(String whereClause, String index) {
        List<Campaign> campaigns = Campaign.find(Campaign.class, " TYPE in ('" + index + "grpcoifbetween') " + whereClause);
        for (Campaign campaign : campaigns) {
            String groupFilter = "SUB_GROUP IN ('" + escapeSql(campaign.getCode()).replace(",", "','") + "')";
            String query = "SELECT SUM(CURRENT_AMOUNT) FROM PRODUCT WHERE CURRENT_AMOUNT>0 AND " + groupFilter + " ";
            String result = SugarManager.executeSelect(getActivity(), query);
            float promoDiscount = 100;
            if (Utils.stringIsNullOrEmpty(campaign.getText2()) == false) {
                promoDiscount = Float.parseFloat(campaign.getText2());
            }
            if (result.equals("")) {
                result = "0";
            }
            float totalAmount = Float.parseFloat(result);
            if (totalAmount >= campaign.getCoefficient1() && totalAmount <= campaign.getCoefficient2()) {
                AddPromoLine(campaign.getPromoCode(), Float.parseFloat(campaign.getClientCode()), index, promoDiscount);
                if (notProduct) {
                    break;
                }
            }
        }
    }


    /**
     * Range variant counted in the second unit, dividing by UNIT_CF2.
     */
    private void CheckGroupCoifBetweenUnit2(String whereClause, String index) {
        List<Campaign> campaigns = Campaign.find(Campaign.class, " TYPE in ('" + index + "grpcoifbetween_unit2') " + whereClause);
        for (Campaign campaign : campaigns) {
            String groupFilter = "SUB_GROUP IN ('" + escapeSql(campaign.getCode()).replace(",", "','") + "')";
            String query = "SELECT SUM((CAST(CURRENT_AMOUNT as float))*(CAST(UNIT_CF1 as float))/(CAST(COALESCE(UNIT_CF2,1) as float))) FROM PRODUCT WHERE CURRENT_AMOUNT>0 AND " + groupFilter + " ";
            String result = SugarManager.executeSelect(getActivity(), query);
            if (result.equals("")) {
                result = "0";
            }
            float totalAmount = Float.parseFloat(result);
            float promoDiscount = 100;
            if (Utils.stringIsNullOrEmpty(campaign.getText2()) == false) {
                promoDiscount = Float.parseFloat(campaign.getText2());
            }
            if (totalAmount >= campaign.getCoefficient1() && totalAmount <= campaign.getCoefficient2()) {
                AddPromoLine(campaign.getPromoCode(), Float.parseFloat(campaign.getClientCode()), index, promoDiscount);
                if (notProduct) {
                    break;
                }
            }
        }
    }

    /**
     * Range variant counted in the third unit, dividing by UNIT_CF3 with a missing value read as
     * 1.
     */
    private void CheckGroupCoifBetweenUnit3(String whereClause, String index) {
        List<Campaign> campaigns = Campaign.find(Campaign.class, " TYPE in ('" + index + "grpcoifbetween_unit3') " + whereClause);
        for (Campaign campaign : campaigns) {
            String groupFilter = "SUB_GROUP IN ('" + escapeSql(campaign.getCode()).replace(",", "','") + "')";
            String query = "SELECT SUM((CAST(CURRENT_AMOUNT as float))*(CAST(UNIT_CF1 as float))/(CAST(COALESCE(UNIT_CF3,1) as float))) FROM PRODUCT WHERE CURRENT_AMOUNT>0 AND " + groupFilter + " ";
            String result = SugarManager.executeSelect(getActivity(), query);
            if (result.equals("")) {
                result = "0";
            }
            float totalAmount = Float.parseFloat(result);
            float promoDiscount = 100;
            if (Utils.stringIsNullOrEmpty(campaign.getText2()) == false) {
                promoDiscount = Float.parseFloat(campaign.getText2());
            }
            if (totalAmount >= campaign.getCoefficient1() && totalAmount <= campaign.getCoefficient2()) {
                AddPromoLine(campaign.getPromoCode(), Float.parseFloat(campaign.getClientCode()), index, promoDiscount);
                if (notProduct) {
                    break;
                }
            }
        }
    }

    /**
     * Multiple-based subgroup campaign counted in the second unit, using the same floor arithmetic
     * as CheckCoifCamp.
     */
    private void CheckGroupCoifUnit2(String whereClause, String index) {
        List<Campaign> campaigns = Campaign.find(Campaign.class, " TYPE in ('" + index + "grpcoif_multi_unit2') " + whereClause);
        for (Campaign campaign : campaigns) {
            String groupFilter = "SUB_GROUP IN ('" + escapeSql(campaign.getCode()).replace(",", "','") + "')";
            String query = "SELECT SUM((CAST(CURRENT_AMOUNT as float))*(CAST(UNIT_CF1 as float))/(CAST(COALESCE(UNIT_CF2,1) as float))) FROM PRODUCT WHERE CURRENT_AMOUNT>0 AND " + groupFilter + " ";
            String result = SugarManager.executeSelect(getActivity(), query);
            if (result.equals("")) {
                result = "0";
            }
            float totalAmount = Float.parseFloat(result);
            float promoDiscount = 100;
            if (Utils.stringIsNullOrEmpty(campaign.getText2()) == false) {
                promoDiscount = Float.parseFloat(campaign.getText2());
            }
            if (totalAmount >= campaign.getMinimum() && totalAmount <= campaign.getMaximum()) {
                int coefficient = (int) (totalAmount / campaign.getCoefficient1());
                float promoAmount = coefficient * campaign.getCoefficient2();
                AddPromoLine(campaign.getPromoCode(), promoAmount, index, promoDiscount);
                if (notProduct) {
                    break;
                }
            }
        }
    }

    /**
     * Multiple-based subgroup campaign counted in the third unit, dividing by UNIT_CF3.
     */
    private void CheckGroupCoifUnit3(String whereClause, String index) {
        List<Campaign> campaigns = Campaign.find(Campaign.class, " TYPE in ('" + index + "grpcoif_multi_unit3') " + whereClause);
        for (Campaign campaign : campaigns) {
            String groupFilter = "SUB_GROUP IN ('" + escapeSql(campaign.getCode()).replace(",", "','") + "')";
            String query = "SELECT SUM((CAST(CURRENT_AMOUNT as float))*(CAST(UNIT_CF1 as float))/(CAST(COALESCE(UNIT_CF3,1) as float))) FROM PRODUCT WHERE CURRENT_AMOUNT>0 AND " + groupFilter + " ";
            String result = SugarManager.executeSelect(getActivity(), query);
            if (result.equals("")) {
                result = "0";
            }
            float totalAmount = Float.parseFloat(result);
            float promoDiscount = 100;
            if (Utils.stringIsNullOrEmpty(campaign.getText2()) == false) {
                promoDiscount = Float.parseFloat(campaign.getText2());
            }
            if (totalAmount >= campaign.getMinimum() && totalAmount <= campaign.getMaximum()) {
                int coefficient = (int) (totalAmount / campaign.getCoefficient1());
                float promoAmount = coefficient * campaign.getCoefficient2();
                AddPromoLine(campaign.getPromoCode(), promoAmount, index, promoDiscount);
                if (notProduct) {
                    break;
                }
            }
        }
    }

    /**
     * Uses the discounted money total of the subgroup, priced like CheckSumLimit, instead of
     * quantity, and adds the fixed ClientCode quantity when the total lies in the range.
     */
    private void CheckGroupTotalCoif(String whereClause, String index) {
        List<Campaign> campaigns = Campaign.find(Campaign.class, " TYPE in ('" + index + "grptotal_coif') " + whereClause);
        for (Campaign campaign : campaigns) {
            String priceQuery = "(PRICE" + String.valueOf(priceType) + "-COALESCE(CURRENT_PRICE,0))";
            String groupFilter = "SUB_GROUP IN ('" + escapeSql(campaign.getCode()).replace(",", "','") + "')";
            String query = "SELECT SUM((CURRENT_AMOUNT*" + priceQuery + ")*(1-DISCOUNT/100)) FROM PRODUCT WHERE CURRENT_AMOUNT>0 AND " + groupFilter + " ";
            String result = SugarManager.executeSelect(getActivity(), query);
            if (result.equals("")) {
                result = "0";
            }
            float totalAmount = Float.parseFloat(result);
            float promoDiscount = 100;
            if (Utils.stringIsNullOrEmpty(campaign.getText2()) == false) {
                promoDiscount = Float.parseFloat(campaign.getText2());
            }

            if (totalAmount >= campaign.getCoefficient1() && totalAmount <= campaign.getCoefficient2()) {
                AddPromoLine(campaign.getPromoCode(), Float.parseFloat(campaign.getClientCode()), index, promoDiscount);
                if (notProduct) {
                    break;
                }
            }
        }
    }

    /**
     * Adds no line. A subgroup weight within range marks the document MutliSubPromotion and
     * appends a segment to promoData. Example: Text2 "SG1,SG2", code "SG1" and promo "P9" append
     * ",SG2:P9;".
     */
    private void CheckMultiSelectSub(String whereClause, String index) {
        List<Campaign> campaigns = Campaign.find(Campaign.class, " TEXT2<>'' AND TYPE in ('" + index + "multi_select_sub_multi') AND (Text1='" + escapeSql(paymentTextView.getText().toString()) + "' or Text1='" + escapeSql(comment1TextView.getText().toString()) + "' or Text1='' ) " + whereClause);
        for (Campaign campaign : campaigns) {
            String groupFilter = "SUB_GROUP IN ('" + escapeSql(campaign.getText2()).replace(",", "','") + "')";
            String query = "SELECT SUM((CURRENT_AMOUNT*WEIGHT)) FROM PRODUCT WHERE CURRENT_AMOUNT>0 AND " + groupFilter + " ";
            String result = SugarManager.executeSelect(getActivity(), query);
            if (result.equals("")) {
                result = "0";
            }
            float totalWeight = Float.parseFloat(result);
            if (totalWeight >= campaign.getCoefficient1() && totalWeight <= campaign.getCoefficient2()) {
                type = Constants.InvoiceType.MutliSubPromotion;
                promoData += campaign.getText2().replace(campaign.getCode(), "") + ":" + campaign.getPromoCode() + ";";
                if (notProduct) {
                    break;
                }
            }
        }
    }

    /**
     * Range test on the discounted money total of the whole document, not one group; a match adds
     * the fixed ClientCode quantity.
     */
    private void CheckTotalCoif(String whereClause, String index) {
        List<Campaign> campaigns = Campaign.find(Campaign.class, " TYPE in ('" + index + "total_coif') " + whereClause);
        for (Campaign campaign : campaigns) {
            String priceQuery = "(PRICE" + String.valueOf(priceType) + "-COALESCE(CURRENT_PRICE,0))";
            String query = "SELECT SUM((CURRENT_AMOUNT*" + priceQuery + ")*(1-DISCOUNT/100)) FROM PRODUCT WHERE CURRENT_AMOUNT>0";
            String result = SugarManager.executeSelect(getActivity(), query);
            if (result.equals("")) {
                result = "0";
            }
            float totalAmount = Float.parseFloat(result);
            float promoDiscount = 100;
            if (Utils.stringIsNullOrEmpty(campaign.getText2()) == false) {
                promoDiscount = Float.parseFloat(campaign.getText2());
            }

            if (totalAmount >= campaign.getCoefficient1() && totalAmount <= campaign.getCoefficient2()) {
                AddPromoLine(campaign.getPromoCode(), Float.parseFloat(campaign.getClientCode()), index, promoDiscount);
                if (notProduct) {
                    break;
                }
            }
        }
    }

    /**
     * Sum of promo amounts already collected for one product code.
     */
    private float GetPromoAmountFromLines(String productCode) {
        float sum = 0;
        for (InvoiceLine line : lineFragment.promoInvoiceLines) {
            if (line.getProductCode().equals(productCode)) {
                sum += line.getAmount();
            }
        }
        return sum;
    }

    /**
     * Puts the percent into the slot of the tier: "" into slot 0 and "2" to "6" into slots 1 to 5;
     * any other index returns all zeros.
     */
    private float[] getPromoDiscounts(String index, float promoDiscount) {
        float[] discounts = new float[6];
        switch (index) {
            case "":
                discounts[0] = promoDiscount;
                break;
            case "2":
                discounts[1] = promoDiscount;
                break;
            case "3":
                discounts[2] = promoDiscount;
                break;
            case "4":
                discounts[3] = promoDiscount;
                break;
            case "5":
                discounts[4] = promoDiscount;
                break;
            case "6":
                discounts[5] = promoDiscount;
                break;
        }
        return discounts;
    }

    /**
     * Builds one promo line at the price of the current price type. The line number is
     * invoiceLines.size()+1 because promo lines join invoiceLines only later; addNewInvoice
     * renumbers every line when saving. An unknown product sets notProduct and adds nothing.
     */
    private void AddPromoLine(String productCode, float amount, String index, float promoDiscount) {
        notProduct = false;
        Product product = productRepository.GetProductByCode(productCode);
        if (product != null) {
            boolean noProduct = true;
            float taxValue = 0;
            // Tax is copied from the product only when the client's VAT value is not zero.
            if (client.getVat() != 0) {
                taxValue = product.getTaxValue();
            }
            float[] promoDiscounts = getPromoDiscounts(index, promoDiscount);
            if (noProduct) {
                InvoiceLine promoLine = new InvoiceLine(0, product.getProductId(), productCode, product.getName(), (short) 2,
                        InvoicesFragment.trCode, new Date(), 0, (short) (lineFragment.invoiceLines.size() + 1),
                        amount, promoDiscounts[0], product.GetPrice(priceType), 0, priceType, 1, taxValue, "", 0,
                        product.getSeperatedSymbol(), promoDiscounts[1], promoDiscounts[2], promoDiscounts[3],
                        promoDiscounts[4], promoDiscounts[5], product.scanCount);
                lineFragment.promoInvoiceLines.add(promoLine);

            }
        } else {
            notProduct = true;
        }

    }

    /**
     * For one tier, when campaigns of its types exist: invoice-level total and weight discounts
     * come first, then each line tries item amount, item total and item weight campaigns. Each
     * check returns its match plus the value passed in, and a result replaces the running value
     * only when its absolute value is larger. Group campaign updates are collected afterwards in
     * every case.
     */
    private void checkDiscounts(String whereClause, String index) {
        float totalDisc = 0;
        String campCount = SugarManager.executeSelect(getActivity(), "SELECT COUNT(*) FROM CAMPAIGNS WHERE TYPE  IN('" + index + "total_disc','" + index + "weight_disc','" + index + "disc')");
        if (Float.parseFloat(campCount) > 0) {
            float invoiceTotal = lineFragment.netTotalSum;
            // Rows whose amount is an empty string are skipped, and zero amounts add nothing, so
            // this is the weight of the products in the document.
            String weights = SugarManager.executeSelect(getActivity(), "SELECT SUM(CAST(COALESCE(CURRENT_AMOUNT,0) as FLOAT)*CAST(WEIGHT as float)) FROM PRODUCT WHERE CURRENT_AMOUNT<>''");
            if (weights == null || weights.equals("")) {
                weights = "0";
            }
            float totalWeight = Float.parseFloat(weights);
            float totalDiscResult;
            // Example: invoice total campaigns adding 2 raise totalDisc from 0 to 2; a weight
            // campaign adding 1 then makes it 3, and each line starts from 3.
            if ((totalDiscResult = CheckTotalDisc(totalDisc, invoiceTotal, whereClause, index)) > totalDisc) {
                existsDisc = true;
                totalDisc = totalDiscResult;
            }
            if ((totalDiscResult = CheckWeightDisc(totalDisc, totalWeight, whereClause, index)) > totalDisc) {
                totalDisc = totalDiscResult;
                existsDisc = true;
            }
            for (InvoiceLine line : lineFragment.invoiceLines) {
                final Product product = productRepository.GetProductByProductId(line.getProductId());
                // Each line starts from the invoice-level discount
                float itemTotalDisc = totalDisc;
                // Example: with a line starting at 3, an item campaign worth 2 gives 5, and an
                // item total campaign worth 1 then gives 6.
                if (Math.abs(totalDiscResult = CheckItemDisc(line.getProductCode(), itemTotalDisc, line.getAmount(), whereClause, index)) > Math.abs(itemTotalDisc)) {
                    existsDisc = true;
                    itemTotalDisc = totalDiscResult;
                }
                if (Math.abs(totalDiscResult = CheckItemTotalDisc(line.getProductCode(), itemTotalDisc, line.getAmount() * line.getPrice(), whereClause, index)) > Math.abs(itemTotalDisc)) {
                    existsDisc = true;
                    itemTotalDisc = totalDiscResult;
                }
                if (Math.abs(totalDiscResult = CheckItemTotalWeightDisc(line.getProductCode(), itemTotalDisc, line.getAmount() * product.getWeight(), whereClause, index)) > Math.abs(itemTotalDisc)) {
                    existsDisc = true;
                    itemTotalDisc = totalDiscResult;
                }
                // existsDisc is cleared only once per save, so after any match in an earlier line
                // or tier, every later line with a non-zero value is written.
                if (existsDisc && Math.abs(itemTotalDisc) > 0) {
                    // Tier "" stores the client discount plus the campaign value, so client 5 and
                    // campaign 3 store 8.0; tiers 2 to 6 store the campaign value alone.
                    if (index.equals("")) {
                        Product.executeQuery("UPDATE PRODUCT SET DISCOUNT='" + String.valueOf(client.getDiscount() + itemTotalDisc).replace(",", ".") + "' WHERE CODE='" + escapeSql(line.getProductCode()) + "' ");
                    } else {
                        Product.executeQuery("UPDATE PRODUCT SET DISCOUNT" + index + "='" + String.valueOf(itemTotalDisc).replace(",", ".") + "' WHERE CODE='" + escapeSql(line.getProductCode()) + "' ");
                    }
                }

            }
        }
        CheckGroupDiscCampaigns(whereClause, index);
    }

    /**
     * Zeroes a tier column for a line when a 'zero_disc' campaign matches its code and Text1, and
     * either the line amount lies within CF1..CF2 or both bounds are 0. It runs after clamping, so
     * it has the last word on that tier.
     */
    private void checkZeroDiscount(String whereClause, String index) {
        String campCount = SugarManager.executeSelect(getActivity(), "SELECT COUNT(*) FROM CAMPAIGNS WHERE TYPE  IN ('" + index + "zero_disc')");
        if (Float.parseFloat(campCount) > 0) {
            for (InvoiceLine line : lineFragment.invoiceLines) {
                String query = "SELECT COUNT(*) FROM CAMPAIGNS WHERE CODE='" + escapeSql(line.getProductCode()) + "' AND TYPE='" + index + "zero_disc'  AND (Text1='" + escapeSql(paymentTextView.getText().toString()) + "' or Text1='" + escapeSql(comment1TextView.getText().toString()) + "' or Text1='' ) AND ((" + String.valueOf(line.getAmount()).replace(",", ".") + " between CF1 AND CF2 ) OR (CF1=0 AND CF2=0)) " + whereClause;
                if (SugarManager.executeSelect(getActivity(), query).equals("0") == false) {
                    Product.executeQuery("UPDATE PRODUCT SET DISCOUNT" + index + " = 0 WHERE CODE='" + escapeSql(line.getProductCode()) + "' ");
                }
            }
        }
    }

    /**
     * Collects additive updates instead of running them: each matching campaign adds its PromoCode
     * value to the tier column for its codes or subgroups. The qualifying quantity is counted in
     * units, second units, weight or money depending on the type.
     */
    private void CheckGroupDiscCampaigns(String whereClause, String index) {
        List<Campaign> campaigns = Campaign.find(Campaign.class, " TYPE  IN('" + index + "group_disc', '" + index + "disc_count','"
                + index + "multi_disc','" + index + "multi_disc_unit2','" + index + "group_disc_weight','" + index + "group_disc_total','" + index
                + "multigroup_disc','" + index + "multigroup_disc_unit2','" + index + "group_disc_unit2') AND (Text1='" + escapeSql(paymentTextView.getText().toString()) + "' or Text1='" + escapeSql(comment1TextView.getText().toString()) + "' or Text1='' ) " + whereClause);
        for (final Campaign campaign : campaigns) {
            if (campaign.getType().equals(index + "multigroup_disc") || campaign.getType().equals(index + "group_disc")) {
                String groupFilter = "SUB_GROUP IN ('" + escapeSql(campaign.getCode()).replace(",", "','") + "')";
                String query = "SELECT SUM(CURRENT_AMOUNT) FROM PRODUCT WHERE CURRENT_AMOUNT>0 AND " + groupFilter + " ";
                String result = SugarManager.executeSelect(getActivity(), query);
                if (result.equals("")) {
                    result = "0";
                }
                float totalAmount = Float.parseFloat(result);
                if (totalAmount >= campaign.getCoefficient1() && totalAmount <= campaign.getCoefficient2()) {
                    // The update adds to whatever the column holds when it runs, so two matching
                    // campaigns on one subgroup both add their values.
                    discCampQueryList.add("UPDATE PRODUCT SET DISCOUNT" + index + "=DISCOUNT" + index + "+'" + escapeSql(campaign.getPromoCode()) + "' WHERE " + groupFilter);
                }
            }
            if (campaign.getType().equals(index + "multi_disc")) {
                String groupFilter = "CODE IN ('" + escapeSql(campaign.getCode()).replace(",", "','") + "')";
                String query = "SELECT SUM(CURRENT_AMOUNT) FROM PRODUCT WHERE CURRENT_AMOUNT>0 AND " + groupFilter + " ";
                String result = SugarManager.executeSelect(getActivity(), query);
                if (result.equals("")) {
                    result = "0";
                }
                float totalAmount = Float.parseFloat(result);
                if (totalAmount >= campaign.getCoefficient1() && totalAmount <= campaign.getCoefficient2()) {
                    discCampQueryList.add("UPDATE PRODUCT SET DISCOUNT" + index + "=DISCOUNT" + index + "+'" + escapeSql(campaign.getPromoCode()) + "' WHERE " + groupFilter);
                }
            }
            // Also needs enough distinct products of the list in the document. Example: codes
            // "A,B,C" with ClientCode "2" qualify when A and B are both present and the summed
            // amount is in range; an empty ClientCode needs none.
            if (campaign.getType().equals(index + "disc_count")) {
                String groupFilter = "CODE IN ('" + escapeSql(campaign.getCode()).replace(",", "','") + "')";
                String query = "SELECT SUM(CURRENT_AMOUNT) FROM PRODUCT WHERE CURRENT_AMOUNT>0 AND " + groupFilter + " ";
                String result = SugarManager.executeSelect(getActivity(), query);
                if (result.equals("")) {
                    result = "0";
                }
                query = "SELECT COUNT(DISTINCT CODE) FROM PRODUCT WHERE CURRENT_AMOUNT>0 AND " + groupFilter + " ";
                String countResult = SugarManager.executeSelect(getActivity(), query);
                if (countResult.equals("")) {
                    countResult = "0";
                }
                float totalAmount = Float.parseFloat(result);
                float currentCount = Float.parseFloat(countResult);
                float count = 0;
                if (campaign.getClientCode().equals("") == false) {
                    count = Float.parseFloat(campaign.getClientCode());
                }
                if (totalAmount >= campaign.getCoefficient1() && totalAmount <= campaign.getCoefficient2() && currentCount >= count) {
                    discCampQueryList.add("UPDATE PRODUCT SET DISCOUNT" + index + "=DISCOUNT" + index + "+'" + escapeSql(campaign.getPromoCode()) + "' WHERE " + groupFilter);
                }
            }
            if (campaign.getType().equals(index + "multi_disc_unit2")) {
                String groupFilter = "CODE IN ('" + escapeSql(campaign.getCode()).replace(",", "','") + "')";
                String query = "SELECT SUM((CAST(CURRENT_AMOUNT as float))*(CAST(UNIT_CF1 as float))/(CAST(COALESCE(UNIT_CF2,1) as float))) FROM PRODUCT WHERE CURRENT_AMOUNT>0 AND " + groupFilter + " ";
                String result = SugarManager.executeSelect(getActivity(), query);
                if (result.equals("")) {
                    result = "0";
                }
                float totalAmount = Float.parseFloat(result);
                if (totalAmount >= campaign.getCoefficient1() && totalAmount <= campaign.getCoefficient2()) {
                    discCampQueryList.add("UPDATE PRODUCT SET DISCOUNT" + index + "=DISCOUNT" + index + "+'" + escapeSql(campaign.getPromoCode()) + "' WHERE " + groupFilter);
                }
            }
            if (campaign.getType().equals(index + "multigroup_disc_unit2") || campaign.getType().equals(index + "group_disc_unit2")) {
                String groupFilter = "SUB_GROUP IN ('" + escapeSql(campaign.getCode()).replace(",", "','") + "')";
                String query = "SELECT SUM((CAST(CURRENT_AMOUNT as float))*(CAST(UNIT_CF1 as float))/(CAST(COALESCE(UNIT_CF2,1) as float))) FROM PRODUCT WHERE CURRENT_AMOUNT>0 AND " + groupFilter + " ";
                String result = SugarManager.executeSelect(getActivity(), query);
                if (result.equals("")) {
                    result = "0";
                }
                float totalAmount = Float.parseFloat(result);
                if (totalAmount >= campaign.getCoefficient1() && totalAmount <= campaign.getCoefficient2()) {
                    discCampQueryList.add("UPDATE PRODUCT SET DISCOUNT" + index + "=DISCOUNT" + index + "+'" + escapeSql(campaign.getPromoCode()) + "' WHERE " + groupFilter);
                }
            }
            if (campaign.getType().equals(index + "group_disc_total")) {
                String groupFilter = "SUB_GROUP IN ('" + escapeSql(campaign.getCode()).replace(",", "','") + "')";
                String priceQuery = "PRICE" + String.valueOf(priceType) + "-CURRENT_PRICE";
                String query = "SELECT SUM(CURRENT_AMOUNT*(" + priceQuery + ")) FROM PRODUCT WHERE CURRENT_AMOUNT>0 AND " + groupFilter + " ";
                String result = SugarManager.executeSelect(getActivity(), query);
                if (result.equals("")) {
                    result = "0";
                }
                float totalAmount = Float.parseFloat(result);
                if (totalAmount >= campaign.getCoefficient1() && totalAmount <= campaign.getCoefficient2()) {
                    discCampQueryList.add("UPDATE PRODUCT SET DISCOUNT" + index + "=DISCOUNT" + index + "+'" + escapeSql(campaign.getPromoCode()) + "' WHERE " + groupFilter);
                }
            }

            if (campaign.getType().equals(index + "group_disc_weight")) {
                String groupFilter = "SUB_GROUP IN ('" + escapeSql(campaign.getCode()).replace(",", "','") + "')";
                String query = "SELECT SUM(CURRENT_AMOUNT*WEIGHT) FROM PRODUCT WHERE CURRENT_AMOUNT>0 AND " + groupFilter + " ";
                String result = SugarManager.executeSelect(getActivity(), query);
                if (result.equals("")) {
                    result = "0";
                }
                float totalAmount = Float.parseFloat(result);
                if (totalAmount >= campaign.getCoefficient1() && totalAmount <= campaign.getCoefficient2()) {
                    discCampQueryList.add("UPDATE PRODUCT SET DISCOUNT" + index + "=DISCOUNT" + index + "+'" + escapeSql(campaign.getPromoCode()) + "' WHERE " + groupFilter);
                }
            }

        }
    }

    /**
     * Turns a fixed price reduction from 'disc_price' campaigns into a percent on the matching
     * tier. Line values come from the refresh just before this is called, so the earlier tiers
     * already hold their final values.
     */
    private void checkDiscPriceCampaign(String whereClause, String index) {
        for (InvoiceLine line : lineFragment.invoiceLines) {
            float lastTotal = line.getPrice();
            final Product product = productRepository.GetProductByProductId(line.getProductId());
            String query = "SELECT SUM(CAST(PROMO_CODE AS FLOAT)) FROM CAMPAIGNS WHERE CODE='"
                    + escapeSql(product.getCode()) + "' AND TYPE='" + index + "disc_price'  AND (Text1='" + escapeSql(paymentTextView.getText().toString()) + "' or Text1='" + escapeSql(comment1TextView.getText().toString()) + "' or Text1='' ) and "
                    + String.valueOf(line.getAmount()).replace(",", ".")
                    + " between CF1 and CF2 " + whereClause;
            String result = SugarManager.executeSelect(getActivity(), query);
            if (result.equals("")) {
                result = "0";
            }
            if (result.equals("0") == false) {
                int indexValue = Utils.stringIsNullOrEmpty(index) ? 0 : Integer.parseInt(index);

                // Converts the fixed price reduction into a percentage of the already discounted price
                switch (indexValue) {
                    // Example for tier "": price 20 with discount 10 leaves 18; a reduction of 1.8
                    // is 10 percent of 18, so DISCOUNT becomes 20. Tier n first applies tiers 1 to
                    // n in turn, its own included.
                    case 0:
                        lastTotal = lastTotal - ((lastTotal * line.getDiscount()) / 100);
                        float newDiscount = (Float.parseFloat(result) / lastTotal) * 100 + line.getDiscount();
                        Product.executeQuery("UPDATE PRODUCT SET DISCOUNT=" + String.valueOf(newDiscount) + " WHERE  CODE='" + escapeSql(product.getCode()) + "' ");


                        break;
                    case 2:
                        lastTotal = lastTotal - ((lastTotal * line.getDiscount()) / 100);
                        lastTotal = lastTotal - ((lastTotal * line.getDiscount2()) / 100);
                        newDiscount = (Float.parseFloat(result) / lastTotal) * 100 + line.getDiscount2();
                        Product.executeQuery("UPDATE PRODUCT SET DISCOUNT2=" + String.valueOf(newDiscount) + " WHERE  CODE='" + escapeSql(product.getCode()) + "' ");
                        break;
                    case 3:
                        lastTotal = lastTotal - ((lastTotal * line.getDiscount()) / 100);
                        lastTotal = lastTotal - ((lastTotal * line.getDiscount2()) / 100);
                        lastTotal = lastTotal - ((lastTotal * line.getDiscount3()) / 100);
                        newDiscount = (Float.parseFloat(result) / lastTotal) * 100 + line.getDiscount3();
                        Product.executeQuery("UPDATE PRODUCT SET DISCOUNT3=" + String.valueOf(newDiscount) + " WHERE  CODE='" + escapeSql(product.getCode()) + "' ");
                        break;
                    case 4:
                        lastTotal = lastTotal - ((lastTotal * line.getDiscount()) / 100);
                        lastTotal = lastTotal - ((lastTotal * line.getDiscount2()) / 100);
                        lastTotal = lastTotal - ((lastTotal * line.getDiscount3()) / 100);
                        lastTotal = lastTotal - ((lastTotal * line.getDiscount4()) / 100);
                        newDiscount = (Float.parseFloat(result) / lastTotal) * 100 + line.getDiscount4();
                        Product.executeQuery("UPDATE PRODUCT SET DISCOUNT4=" + String.valueOf(newDiscount) + " WHERE  CODE='" + escapeSql(product.getCode()) + "' ");
                        break;
                    case 5:
                        lastTotal = lastTotal - ((lastTotal * line.getDiscount()) / 100);
                        lastTotal = lastTotal - ((lastTotal * line.getDiscount2()) / 100);
                        lastTotal = lastTotal - ((lastTotal * line.getDiscount3()) / 100);
                        lastTotal = lastTotal - ((lastTotal * line.getDiscount4()) / 100);
                        lastTotal = lastTotal - ((lastTotal * line.getDiscount5()) / 100);
                        newDiscount = (Float.parseFloat(result) / lastTotal) * 100 + line.getDiscount5();
                        Product.executeQuery("UPDATE PRODUCT SET DISCOUNT5=" + String.valueOf(newDiscount) + " WHERE  CODE='" + escapeSql(product.getCode()) + "' ");
                        break;
                    case 6:
                        lastTotal = lastTotal - ((lastTotal * line.getDiscount()) / 100);
                        lastTotal = lastTotal - ((lastTotal * line.getDiscount2()) / 100);
                        lastTotal = lastTotal - ((lastTotal * line.getDiscount3()) / 100);
                        lastTotal = lastTotal - ((lastTotal * line.getDiscount4()) / 100);
                        lastTotal = lastTotal - ((lastTotal * line.getDiscount5()) / 100);
                        lastTotal = lastTotal - ((lastTotal * line.getDiscount6()) / 100);
                        newDiscount = (Float.parseFloat(result) / lastTotal) * 100 + line.getDiscount6();
                        Product.executeQuery("UPDATE PRODUCT SET DISCOUNT6=" + String.valueOf(newDiscount) + " WHERE  CODE='" + escapeSql(product.getCode()) + "' ");
                        break;
                }

            }
        }
    }

    /**
     * Final discount pass. It resets rows to the client default when no per-item value was
     * written, runs the collected group updates, applies sale-case and manual discounts, rebuilds
     * lines, converts price reductions, clamps every tier to 0..100, applies zero-discount rules
     * and rebuilds the lines again.
     */
    private void discountLastControl(String whereClause) {
        if (discCampQueryList.size() > 0) {
            // The group updates add to the current values, so without per-item results they must
            // start from the client default rather than from earlier calculations.
            if (existsDisc == false) {
                Product.executeQuery("UPDATE PRODUCT SET DISCOUNT=" + String.valueOf(
                        client.getDiscount()) + ",DISCOUNT2=0,DISCOUNT3=0,DISCOUNT4=0,DISCOUNT5=0,DISCOUNT6=0 WHERE CURRENT_AMOUNT>0 ");
            }
            for (int i = 0; i < discCampQueryList.size(); i++) {
                Product.executeQuery(discCampQueryList.get(i));
            }
        }
        if (existsDisc == false && discCampQueryList.size() == 0) {
            Product.executeQuery("UPDATE PRODUCT SET DISCOUNT=" + String.valueOf(
                    client.getDiscount()) + ",DISCOUNT2=0,DISCOUNT3=0,DISCOUNT4=0,DISCOUNT5=0,DISCOUNT6=0 WHERE CURRENT_AMOUNT>0 ");
        }
        InvoiceManager.ApplySaleCaseDiscount(client.getId(), 0);
        // Example: manual 5 on top of a computed 10 gives 15 when manual discounts are additive,
        // and 5 when the manual value replaces the computed one.
        if (configuration.isAddManualDiscount()) {
            Product.executeQuery("UPDATE PRODUCT SET DISCOUNT=DISCOUNT+MANUAL_DISCOUNT WHERE CURRENT_AMOUNT>0 AND MANUAL_DISCOUNT>0");
        } else {
            Product.executeQuery("UPDATE PRODUCT SET DISCOUNT=MANUAL_DISCOUNT WHERE CURRENT_AMOUNT>0 AND MANUAL_DISCOUNT>0");
        }

        // Rebuilds the lines so checkDiscPriceCampaign reads the discounts written above from each
        // line.
        lineFragment.refreshInvoiceLines();
        checkDiscPriceCampaign(whereClause, "");
        checkDiscPriceCampaign(whereClause, "2");
        checkDiscPriceCampaign(whereClause, "3");
        checkDiscPriceCampaign(whereClause, "4");
        checkDiscPriceCampaign(whereClause, "5");
        checkDiscPriceCampaign(whereClause, "6");
        // Additive campaigns and converted price reductions can exceed 100, and negative campaign
        // values can go below 0; the next twelve statements hold every tier of the document's rows
        // between 0 and 100.
        Product.executeQuery("UPDATE PRODUCT SET DISCOUNT=100 WHERE DISCOUNT>100 AND CURRENT_AMOUNT>0");
        Product.executeQuery("UPDATE PRODUCT SET DISCOUNT2=100 WHERE DISCOUNT2>100 AND CURRENT_AMOUNT>0");
        Product.executeQuery("UPDATE PRODUCT SET DISCOUNT3=100 WHERE DISCOUNT3>100 AND CURRENT_AMOUNT>0");
        Product.executeQuery("UPDATE PRODUCT SET DISCOUNT4=100 WHERE DISCOUNT4>100 AND CURRENT_AMOUNT>0");
        Product.executeQuery("UPDATE PRODUCT SET DISCOUNT5=100 WHERE DISCOUNT5>100 AND CURRENT_AMOUNT>0");
        Product.executeQuery("UPDATE PRODUCT SET DISCOUNT6=100 WHERE DISCOUNT6>100 AND CURRENT_AMOUNT>0");

        Product.executeQuery("UPDATE PRODUCT SET DISCOUNT=0 WHERE DISCOUNT<0 AND CURRENT_AMOUNT>0");
        Product.executeQuery("UPDATE PRODUCT SET DISCOUNT2=0 WHERE DISCOUNT2<0 AND CURRENT_AMOUNT>0");
        Product.executeQuery("UPDATE PRODUCT SET DISCOUNT3=0 WHERE DISCOUNT3<0 AND CURRENT_AMOUNT>0");
        Product.executeQuery("UPDATE PRODUCT SET DISCOUNT4=0 WHERE DISCOUNT4<0 AND CURRENT_AMOUNT>0");
        Product.executeQuery("UPDATE PRODUCT SET DISCOUNT5=0 WHERE DISCOUNT5<0 AND CURRENT_AMOUNT>0");
        Product.executeQuery("UPDATE PRODUCT SET DISCOUNT6=0 WHERE DISCOUNT6<0 AND CURRENT_AMOUNT>0");

        checkZeroDiscount(whereClause, "");
        checkZeroDiscount(whereClause, "2");
        checkZeroDiscount(whereClause, "3");
        checkZeroDiscount(whereClause, "4");
        checkZeroDiscount(whereClause, "5");
        checkZeroDiscount(whereClause, "6");
        lineFragment.refreshInvoiceLines();
    }

    /**
     * Sum of 'weight_disc' values for one product whose CF1..CF2 range holds the line weight,
     * added to the value passed in; no match adds 0.
     */
    private float CheckItemTotalWeightDisc(String productCode, float
            totalDisc, final float totalWeight, String whereClause, String index) {
        String query = "SELECT SUM(CAST(PROMO_CODE AS FLOAT)) FROM CAMPAIGNS WHERE CODE='"
                + escapeSql(productCode) + "' AND TYPE='" + index + "weight_disc'  AND (Text1='" + escapeSql(paymentTextView.getText().toString()) + "' or Text1='" + escapeSql(comment1TextView.getText().toString()) + "' or Text1='' ) and "
                + String.valueOf(totalWeight).replace(",", ".")
                + " between CF1 and CF2 " + whereClause;
        String result = SugarManager.executeSelect(getActivity(), query);
        if (result.equals("")) {
            result = "0";
        }
        return Float.parseFloat(result) + totalDisc;
    }

    /**
     * Sum of 'total_disc' values for one product whose range holds the line's amount times price,
     * added to the value passed in.
     */
    private float CheckItemTotalDisc(String productCode, float totalDisc, float total, String whereClause, String index) {
        String query = "SELECT SUM(CAST(PROMO_CODE AS FLOAT)) FROM CAMPAIGNS WHERE CODE='"
                + escapeSql(productCode) + "' AND TYPE='" + index + "total_disc'  AND (Text1='" + escapeSql(paymentTextView.getText().toString()) + "' or Text1='" + escapeSql(comment1TextView.getText().toString()) + "' or Text1='' ) and "
                + String.valueOf(total).replace(",", ".")
                + " between CF1 and CF2 " + whereClause;
        String result = SugarManager.executeSelect(getActivity(), query);
        if (result.equals("")) {
            result = "0";
        }
        return Float.parseFloat(result) + totalDisc;
    }

    /**
     * Adds the first sale-case discount for this product and client to the value passed in;
     * without a sale case the value is returned unchanged.
     */
    private float CheckSaleCaseDisc(long productId, long clientId, float totalDisc) {
        List<SaleCase> saleCase = SaleCase.find(SaleCase.class, " PRODUCT_ID='" + String.valueOf(productId) + "' AND CLIENT_ID='" + String.valueOf(clientId) + "' ");
        return (saleCase.size() > 0) ? (totalDisc + saleCase.get(0).getDiscount()) : totalDisc;
    }

    /**
     * Sum of 'disc' values for one product whose range holds the line amount, added to the value
     * passed in.
     */
    private float CheckItemDisc(String productCode, float totalDisc, float amount, String whereClause, String index) {
        String query = "SELECT SUM(CAST(PROMO_CODE AS FLOAT)) FROM CAMPAIGNS WHERE CODE='"
                + escapeSql(productCode) + "' AND TYPE='" + index + "disc'  AND (Text1='" + escapeSql(paymentTextView.getText().toString()) + "' or Text1='" + escapeSql(comment1TextView.getText().toString()) + "' or Text1='' ) and "
                + String.valueOf(amount).replace(",", ".")
                + " between CF1 and CF2 " + whereClause;
        String result = SugarManager.executeSelect(getActivity(), query);
        if (result.equals("")) {
            result = "0";
        }
        return Float.parseFloat(result) + totalDisc;
    }

    /**
     * Document-level variant: campaign rows with CODE '00' instead of a product code, matched
     * against the net document total.
     */
    private float CheckTotalDisc(float totalDisc, float invoiceTotal, String whereClause, String index) {
        String query = "SELECT SUM(CAST(PROMO_CODE AS FLOAT)) FROM CAMPAIGNS WHERE CODE='00' AND TYPE='" + index + "total_disc'  AND (Text1='" + escapeSql(paymentTextView.getText().toString()) + "' or Text1='" + escapeSql(comment1TextView.getText().toString()) + "' or Text1='' ) and "
                + String.valueOf(invoiceTotal).replace(",", ".")
                + " between CF1 and CF2 " + whereClause;
        String result = SugarManager.executeSelect(getActivity(), query);
        if (result.equals("")) {
            result = "0";
        }
        return Float.parseFloat(result) + totalDisc;
    }

    /**
     * Document-level variant for weight, matched against the total weight of the document's rows.
     */
    private float CheckWeightDisc(float totalDisc, float totalWeight, String whereClause, String index) {
        String query = "SELECT SUM(CAST(PROMO_CODE AS FLOAT)) FROM CAMPAIGNS WHERE CODE='00' AND TYPE='" + index + "weight_disc'  AND (Text1='" + escapeSql(paymentTextView.getText().toString()) + "' or Text1='" + escapeSql(comment1TextView.getText().toString()) + "' or Text1='' ) and "
                + String.valueOf(totalWeight).replace(",", ".")
                + " between CF1 and CF2 " + whereClause;
        String result = SugarManager.executeSelect(getActivity(), query);
        if (result.equals("")) {
            result = "0";
        }
        return Float.parseFloat(result) + totalDisc;

    }

    /**
     * False only for a move whose source and target codes are equal.
     */
    private boolean CheckMoveWareHouses() {
        return !(isMoveFragment && wareHouseCode != null && wareHouseCode.equals(inWareHouseCode));
    }

    /**
     * Deletes the stored lines and header of the edited document; the id field still holds the
     * same id, so addNewInvoice recreates the record under it.
     */
    private void removeOldInvoice() {
        if (InvoiceActivity.isEdit) {
            InvoiceLine.executeQuery(
                    "DELETE FROM STLINE WHERE STFICHEREF=" + String.valueOf(InvoiceActivity.invoiceId));
            Invoice.executeQuery(
                    "DELETE FROM INVOICES WHERE ID=" + String.valueOf(InvoiceActivity.invoiceId));
        }
    }

    /**
     * Without a fresh position, an edited document reuses its stored "latitude,longitude" text.
     * Example: "12.5,34.25" gives latitude "12.5" and longitude "34.25".
     */
    private void setLocationData() {
        if (locationUtil.isEmptyLocation() && Utils.stringIsNullOrEmpty(invoice.getLocation()) == false) {
            locationUtil.latitude = invoice.getLocation().split(",")[0];
            locationUtil.longitude = invoice.getLocation().split(",")[1];
        }
    }

    /**
     * Runs before validation. GPS is required only when the module uses GPS and the checkbox is
     * ticked. The distance check also needs a module flag, a client (IsValid refuses a save
     * without one) and a client location other than "0,0".
     */
    private boolean checkClientGpsData() {
        setLocationData();
        if (useGpsByModule() && checkGpsCheckBox.isChecked()) {
            if (!locationUtil.isEmptyLocation()) {
                if (checkGpsDistanceByModule() && client != null && client.getLocation().equals("0,0") == false) {
                    String[] coordinates = client.getLocation().split(",");
                    double distance = locationUtil.greatCircleInMeters(coordinates[0], coordinates[1],
                            locationUtil.latitude, locationUtil.longitude);
                    // The configured distance and greatCircleInMeters share one unit, so a limit
                    // of 200 refuses a save made 250.5 away from the client's stored location.
                    if (configuration.getGpsDistance() < distance) {
                        DialogHelper.showMessageWithButtonAsync(getActivity(), getString(R.string.warning),
                                getString(R.string.distance_difference) + " " + String.valueOf(Utils.Round(distance, 2)));
                        return false;
                    }
                }

            } else {
                DialogHelper.showMessageWithButtonAsync(getActivity(), getString(R.string.warning),
                        getString(R.string.not_found_location));
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the header from the views and line totals, then saves each line under a fresh STLINE
     * id and adjusts stock. When configured, it finally creates a cash document for the invoice.
     */
    private void addNewInvoice(long id, String guid, String comment, final Date date) {
        List<InvoiceLine> lines = lineFragment.invoiceLines;
        String payment = "", comment2 = "", comment3 = "", location = "";
        final Float[] values = new Float[4];
        boolean checkGps = false;
        if (!isMoveFragment) {
            payment = paymentTextView.getText().toString();
            comment2 = comment2TextView.getText().toString();
            comment3 = comment3TextView.getText().toString();
            checkGps = checkGpsCheckBox.isChecked();
            if (!locationUtil.isEmptyLocation()) {
                location = locationUtil.latitude + "," + locationUtil.longitude;
            }
        }
        // Slots are net total, gross total, discount amount and net total again. Example: gross
        // 120 and net 100 give a discount of 20.
        values[0] = lineFragment.netTotalSum;
        values[1] = lineFragment.totalSum;
        values[2] = lineFragment.totalSum - lineFragment.netTotalSum;
        values[3] = lineFragment.netTotalSum;

        invoice = new Invoice(id, type, String.valueOf(id), InvoicesFragment.trCode, date, clientId, discount,
                values[2], values[1],
                values[0], priceType, guid, comment, payment, new Date(), wareHouseCode, inWareHouseCode,
                location, values[3], deliveryAddressCode, comment2, comment3, clientCode,
                descriptionEditText.getText().toString(), Constants.Statuses.New, allowCampaign, allowDiscount,
                checkGps, promoData, getSeperatePromotions());
        invoice.setNewClientData(newClientData);
        invoice.save();

        // Lines are renumbered 1..n in list order, which replaces the provisional numbers given to
        // promo lines.
        short i = 0;
        // Arrival adds to stock, the other modules take from it
        String sign = "-";
        if (InvoiceActivity.modules == Constants.Modules.Arrival) {
            sign = "+";
        }
        for (InvoiceLine line : lines) {
            long lineId = SugarManager.GetId(getContext(), "STLINE");
            i++;
            InvoiceLine newLine = new InvoiceLine(lineId, line.getProductId(), line.getProductCode(), "",
                    line.getType(),
                    invoice.trCode, new Date(), id, i, line.getAmount(), line.getDiscount(), line.getPrice(),
                    line.getTotal(), priceType, line.getChangeablePromo(), line.getVat(), "",
                    line.getManualDiscount(), line.getSeperatedSymbol(), line.getDiscount2(), line.getDiscount3(),
                    line.getDiscount4(), line.getDiscount5(), line.getDiscount6(), line.getScanCount());
            newLine.save();

            // Arrivals change stock only when configuration allows arrivals to increase rest;
            // every other module always changes stock.
            if (!(InvoiceActivity.modules == Constants.Modules.Arrival && !configuration.getIncreaseRestInArrival())) {
                String query;
                String inventoryColumn;
                // A Move source warehouse outside the wareHouses list sets showOnMainQuantity, so
                // ON_MAIN is changed; otherwise the REST_INVENTORY column of the current warehouse
                // index is changed.
                if (InvoiceActivity.showOnMainQuantity) {
                    inventoryColumn = "ON_MAIN";
                } else {
                    inventoryColumn = "REST_INVENTORY" + String.valueOf(this.wareHouseIndex);
                }
                query = "UPDATE PRODUCT SET ";
                query += InvoiceManager.GetRestQuery(inventoryColumn, String.valueOf(line.getAmount()), sign, false);
                query += " WHERE PRODUCT_ID=" + String.valueOf(line.getProductId());
                Product.executeQuery(query);
            }
        }
        float locBalanceResult = 0;
        if (!isMoveFragment) {
            locBalanceResult = client.getLocBalance();
        }
        // Move has no client and keeps a balance of 0, so it passes this test. A cash document is
        // then created only when the configured comment equals comment1 or the price type label,
        // in Sale, or in Order when order auto-cash is on.
        if (locBalanceResult >= 0 || configuration.getCreateAutoCashNegativeDebt()) {
            String autoCashComment = configuration.getAutoCashComment();
            if (!Utils.stringIsNullOrEmpty(autoCashComment) && ((autoCashComment.equals(comment) || priceTypeTextView.getText().toString().equals(autoCashComment))
                    && ((InvoiceActivity.modules == Constants.Modules.Sale) || (InvoiceActivity.modules == Constants.Modules.Order && configuration.getOrderAutoCash())))) {
                InvoiceManager.createInvoiceCash(getActivity(), invoice);
            }
        }
    }

    /**
     * The Move layout has no such checkbox, so moves always save false.
     */
    private boolean getSeperatePromotions() {
        return seperatePromotionsCheckBox == null ? false : seperatePromotionsCheckBox.isChecked();
    }

    /**
     * Doubles single quotes for SQL literals, so O'Neil becomes O''Neil; null passes through
     * unchanged.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * For Order and Sale an empty comment1 falls back to the client specode, then to the first
     * comment1 option; other modules return the text as typed.
     */
    public String GetComment() {
        String comment = comment1TextView.getText().toString();
        InvoiceActivity activity = (InvoiceActivity) getActivity();
        if (InvoiceActivity.modules == Constants.Modules.Order || InvoiceActivity.modules == Constants.Modules.Sale) {
            if (Utils.stringIsNullOrEmpty(comment)) {
                if (!Utils.stringIsNullOrEmpty(clientSpecode))
                    comment = clientSpecode;
                else if (comment1List.size() > 0) {
                    comment = comment1List.get(0).getName();
                }
            }
        }
        return comment;
    }

    /**
     * The discount field stays editable only when configuration allows editing discounts on
     * orders. Move is tested because its layout has no discount field.
     */
    private void CheckSystemControl() {
        if (configuration.getEditDiscount().isOnOrder() || isMoveFragment) {

        } else {
            discountTextView.setEnabled(false);
        }

    }

    /**
     * Must be called before the fragment handles clicks, results or saves, since those paths read
     * the line fragment's lists and totals without a null check.
     */
    public void setLineFragment(InvoiceLineFragment fragment) {
        this.lineFragment = fragment;
    }

}
