/*
 * Shows a list of sales enquiries as expandable detail cards, filters them by search terms, and
 * passes card and button taps to the host. The constructor copies the list, and the filter always
 * searches that copy. The filter then clears and refills the list the caller passed in, so the
 * caller sees the filtered contents too. The card click listener is set once per inflated view, so
 * it reads the bound id and status back from the card's TextViews. ViewHolder wires the section
 * toggles and contact buttons once, and onBindViewHolder fills text and sets visibility for each
 * item.
 */
package com.ixvelio.mysalesbuddy.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.ixvelio.mysalesbuddy.AddEnquiryFollowupActivity;
import com.ixvelio.mysalesbuddy.R;
import com.ixvelio.mysalesbuddy.Utils.Utility;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.models.Enquiry;
import com.ixvelio.mysalesbuddy.models.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class EnquiryListAdapter extends RecyclerView.Adapter<EnquiryListAdapter.ViewHolder> implements Filterable {

    /**
     * viewMode is fixed at construction, so every card bound by one adapter is in the same mode;
     * SIMPLE hides the customer name and mobile number, and DETAILED has no branch of its own.
     */
    public static final int VIEW_MODE_SIMPLE = 1;
    public static final int VIEW_MODE_DETAILED = 2;
    /**
     * The list shown on screen, which is the same object the caller passed in; publishResults
     * clears and refills it in place.
     */
    private List<Enquiry> enquiries;
    /**
     * A copy taken at construction and searched by every filter pass; items added to the shown
     * list after construction are not in it, so the next filter drops them.
     */
    private List<Enquiry> fullEnquiriesList;
    private Context context;
    /**
     * Maps an enquiry's assignedTo value to the name shown on the card; a null map makes every
     * card show "Yourself".
     */
    private Map<String, String> executiveMap;
    /**
     * A null user blocks opening followups from a card tap.
     */
    private User user;
    private Dealer dealer;
    private String make;
    private int viewMode;
    /**
     * Receives the call, WhatsApp, mail, SMS and CSI actions; the ViewHolder calls it without a
     * null check.
     */
    private EnquiryListAdapterListener listener;

    public EnquiryListAdapter(Context context, List<Enquiry> enquiries, Map<String, String> executiveMap, String make, User user, Dealer dealer, int viewMode, EnquiryListAdapterListener listener) {
        this.enquiries = enquiries;
        this.context = context;
        this.executiveMap = executiveMap;
        this.make = make;
        this.viewMode = viewMode;
        // The copy must be taken here, before any filter pass clears the shared list.
        this.fullEnquiriesList = new ArrayList<>(enquiries);
        this.user = user;
        this.dealer = dealer;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The detailed layout is inflated for every viewType, so the simple mode only hides views
        // after binding.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.detailed_enquiry_card_layout, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        // The listener is attached once per inflated view and is reused across items. Because of
        // that it captures no Enquiry and reads the current id and status from the TextViews that
        // onBindViewHolder last filled.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // With no user, a tap shows a Snackbar and returns without opening anything.
                if(user==null) {
                    Snackbar.make(view, "Please use executive login for followups.", Snackbar.LENGTH_SHORT)
                            .show();
                    return;
                }
                String status="";
                TextView tvEnquiryId=view.findViewById(R.id.enquiry_id);
                TextView tvEnquiryStatus=view.findViewById(R.id.enquiry_status);
                status=tvEnquiryStatus.getText().toString();
                // Only a status equal to "Open", ignoring case, opens the followup screen. The
                // extras are the id text, the adapter's make, the status text, the user and the
                // dealer.
                if("Open".equalsIgnoreCase(status)) {
                    Intent intent = new Intent(context, AddEnquiryFollowupActivity.class);
                    intent.putExtra("enquiryId", tvEnquiryId.getText().toString());
                    intent.putExtra("make", make);
                    intent.putExtra("status", tvEnquiryStatus.getText().toString());
                    intent.putExtra("user", user);
                    intent.putExtra("dealer", dealer);
                    context.startActivity(intent);
                }
                else {

                    // Any status other than Open ends here. "Close" in any case gives "This
                    // enquiry is already closed." and anything else, for example "Lost", gives
                    // "This enquiry is already marked lost.".
                    Snackbar.make(view,
                            "This enquiry is already "+("Close".equalsIgnoreCase(status)?"closed.":"marked lost."), Snackbar.LENGTH_LONG)
                            .setAction("Action", null)
                            .show();
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Enquiry enquiry =enquiries.get(position);
        // One formatter from Utility serves both the created date and the next followup date on
        // this card.
        SimpleDateFormat sdf=Utility.getSDF();
        holder.tvEnquiryId.setText(enquiry.getId());
        holder.tvCustomerName.setText(enquiry.getCustName());
        holder.tvCustomerMobileNo.setText(enquiry.getCustMobNo());
        holder.tvEmail.setText(enquiry.getCustEmail());
        holder.tvEnquiryDate.setText(sdf.format(enquiry.getCreatedDt()));

        holder.tvmodelColor.setText(enquiry.getModColor());
        // Joins the model name and variant, for example name "Alpha" and variant "Base" give
        // "Alpha (Base)".
        holder.tvModelName.setText(enquiry.getModName().concat(" (").concat(enquiry.getModVariant()).concat(")"));
        holder.tvEnquiryType.setText(enquiry.getEnqType());
        holder.tvPurchaseType.setText(enquiry.getPurchType());
        holder.tvEnquiryStatus.setText(enquiry.getStatus());
        // When the map exists but has no entry for assignedTo, get returns null and that null is
        // what gets set as the text.
        holder.tvExecutiveName.setText(executiveMap==null?"Yourself":executiveMap.get(enquiry.getAssignedTo()));
        holder.tvEnquirySource.setText(enquiry.getEnqSource());
        holder.tvCustomerType.setText(enquiry.getCustType());
        holder.tvCustomerCategory.setText(enquiry.getCustCat());
        holder.tvExistingMake.setText(enquiry.getCustExistMake());
        holder.tvExistingModel.setText(enquiry.getCustExistModel());
        holder.tvExchangeMake.setText(enquiry.getExchMake());
        holder.tvExchangeModel.setText(enquiry.getExchModel());
        holder.tvExchangeMfgYr.setText(enquiry.getExchMfgYear());
        holder.tvExchangeVehMileage.setText(enquiry.getExchMileage());
        holder.tvExchangeExpPrice.setText(enquiry.getExchPriceExp());
        holder.tvExchangeOffPrice.setText(enquiry.getExchPriceOff());
        holder.tvFinCompany.setText(enquiry.getFinCompany());
        holder.tvDownPayment.setText(enquiry.getDp());
        holder.tvInterest.setText(enquiry.getInterest());
        holder.tvEmiDuration.setText(enquiry.getEmiDuration());
        holder.tvEmi.setText(enquiry.getEmi());
        // Recycled holders may carry a hidden state from a previous item
        if(enquiry.getCustExistMake()==null || TextUtils.isEmpty(enquiry.getCustExistMake().trim()))
            holder.ctvExistingVehDetails.setVisibility(View.GONE);
        else
            holder.ctvExistingVehDetails.setVisibility(View.VISIBLE);
        // The exchange toggle follows the same rule as the existing vehicle toggle: it is shown
        // only when the exchange make has text other than spaces, so "  " hides it.
        if(enquiry.getExchMake()==null || TextUtils.isEmpty(enquiry.getExchMake().trim()))
            holder.ctvExchangeVehDetails.setVisibility(View.GONE);
        else
            holder.ctvExchangeVehDetails.setVisibility(View.VISIBLE);
        // The finance toggle is shown only when the finance company is non-blank.
        if(enquiry.getFinCompany()==null || TextUtils.isEmpty(enquiry.getFinCompany().trim()))
            holder.ctvFinanceDetails.setVisibility(View.GONE);
        else
            holder.ctvFinanceDetails.setVisibility(View.VISIBLE);

        // A null or empty last followup falls back to the remark from the customer visit, and a
        // missing visit remark to an empty one.
        String lastFollowupRemark = enquiry.getLastFollowup();
        if(lastFollowupRemark==null||"".equals(lastFollowupRemark))
            lastFollowupRemark = Objects.toString(enquiry.getCustVisitRemark(), "");

        // The status test ignores case and matches the one in the click listener, so a card that
        // shows a followup title is also one that opens the followup screen.
        if("Open".equalsIgnoreCase(enquiry.getStatus())) {
            holder.tvLastFollowupTitle.setText("Last follow-up remark");
            holder.tvLastFollowupRemark.setText(lastFollowupRemark);
        }

        else {
            // Every non-Open status gets the "Closing remark" title, but only "Close" gets the
            // invoice format; any other status, not just one spelled "Lost", gets the lost format.
            holder.tvLastFollowupTitle.setText("Closing remark");
            String remark="";
            if("Close".equalsIgnoreCase(enquiry.getStatus())) {
                // For example, "Delivered --- INV42". A missing part shows as empty.
                remark=lastFollowupRemark.concat(" --- ").concat(Objects.toString(enquiry.getRetailInvNo(), ""));
            }
            else {
                // Lost enquiries show the remark, then "reason : remark" on a new line. When the
                // reason is Lost to Competition, in any case, a third line adds "make/model". A
                // missing part shows as empty.
                remark=lastFollowupRemark.concat("\n").concat(Objects.toString(enquiry.getClsReason(), "")).concat(" : ").concat(Objects.toString(enquiry.getClsRemark(), ""));
                if("Lost to Competition".equalsIgnoreCase(enquiry.getClsReason()))
                remark= remark.concat("\n").concat(Objects.toString(enquiry.getMakeLostTo(), "")).concat("/").concat(Objects.toString(enquiry.getModelLostTo(), ""));
            }

            holder.tvLastFollowupRemark.setText(remark);
        }
        // With no next followup date, the card shows the add_followup_date string resource in that
        // field.
        if(enquiry.getNextFollowupDate()!=null)
        holder.tvNextFollowupDate.setText(sdf.format(enquiry.getNextFollowupDate()));
        else
        holder.tvNextFollowupDate.setText(context.getResources().getString(R.string.add_followup_date));

        // Nothing sets these two views back to VISIBLE, which holds only because viewMode cannot
        // change for an adapter.
        if(viewMode == VIEW_MODE_SIMPLE) {
            holder.tvCustomerName.setVisibility(View.GONE);
            holder.tvCustomerMobileNo.setVisibility(View.GONE);
        }

        // Both branches set the enabled state so that a recycled holder does not keep the previous
        // item's state. Only the call button depends on call consent; the other contact buttons
        // are never disabled here.
        if(!enquiry.isCallConsent()) {
            holder.btnCallCustomer.setEnabled(false);
        }
        else {
            holder.btnCallCustomer.setEnabled(true);
        }


    }

    @Override
    public int getItemCount() {

        // A null list counts as empty.
        return enquiries!=null?enquiries.size():0;
    }

    /**
     * Holds the card's views, found once. It is an inner class so that its button lambdas can
     * reach the adapter's listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvEnquiryId;
        private TextView tvCustomerName;
        private TextView tvCustomerMobileNo;
        private TextView tvModelName;
        private TextView tvmodelColor;
        private TextView tvEnquiryDate;
        private TextView tvEnquiryType;
        private TextView tvPurchaseType;
        private TextView tvEnquiryStatus;
        private TextView tvExecutiveName;
        private TextView tvNextFollowupDate;
        private TextView tvLastFollowupRemark;
        private TextView tvEmail;
        private TextView tvLastFollowupTitle;
        private TextView tvEnquirySource;
        private TextView tvCustomerType;
        private TextView tvCustomerCategory;
        private TextView tvExistingMake;
        private TextView tvExistingModel;
        private TextView tvExchangeMake;
        private TextView tvExchangeModel;
        private TextView tvExchangeMfgYr;
        private TextView tvExchangeVehMileage;
        private TextView tvExchangeExpPrice;
        private TextView tvExchangeOffPrice;
        private TextView tvFinCompany;
        private TextView tvDownPayment;
        private TextView tvInterest;
        private TextView tvEmiDuration;
        private TextView tvEmi;

        Button btnCallCustomer;
        Button btnWatsAppCustomer;
        Button btnEmailCustomer;
        Button btnSmsCustomer;
        Button btnCsi;

       private CheckedTextView ctvOtherEnquiryDetails;
       private CheckedTextView ctvExistingVehDetails;
       private CheckedTextView ctvExchangeVehDetails;
       private CheckedTextView ctvFinanceDetails;

       private LinearLayout layoutOtherEnquiryDetails;
       private LinearLayout layoutExistingVehDetails;
       private LinearLayout layoutExchangeVehDetails;
       private LinearLayout layoutFinanceDetails;


        private ViewHolder(View itemView) {
            super(itemView);
            // onCreateViewHolder calls setOnClickListener on this same view afterwards, and
            // Android's setOnClickListener makes a view clickable again.
            itemView.setClickable(false);
            this.tvEnquiryId = itemView.findViewById(R.id.enquiry_id);
            this.tvCustomerName = itemView.findViewById(R.id.customer_name);
            this.tvCustomerMobileNo = itemView.findViewById(R.id.customer_mobile_no);
            this.tvModelName = itemView.findViewById(R.id.model_name);
            this.tvmodelColor=itemView.findViewById(R.id.model_color);
            this.tvEnquiryDate = itemView.findViewById(R.id.enquiry_date);
            this.tvEnquiryType = itemView.findViewById(R.id.enquiry_type);
            this.tvPurchaseType = itemView.findViewById(R.id.purchase_type);
            this.tvEnquiryStatus = itemView.findViewById(R.id.enquiry_status);
            this.tvExecutiveName = itemView.findViewById(R.id.executive_name);
            this.tvNextFollowupDate = itemView.findViewById(R.id.next_followup_date);
            this.tvLastFollowupRemark = itemView.findViewById(R.id.last_followup_remark);
            this.tvEmail= itemView.findViewById(R.id.email);
            this.tvLastFollowupTitle= itemView.findViewById(R.id.text_last_followup_remark);
            this.tvEnquirySource = itemView.findViewById(R.id.enquiry_source);
            this.tvCustomerType=itemView.findViewById(R.id.customer_type);
            this.tvCustomerCategory=itemView.findViewById(R.id.customer_category);
            this.tvExistingMake=itemView.findViewById(R.id.existing_make);
            this.tvExistingModel=itemView.findViewById(R.id.existing_model);
            this.tvExchangeMake=itemView.findViewById(R.id.exchange_make);
            this.tvExchangeModel=itemView.findViewById(R.id.exchange_model);
            this.tvExchangeMfgYr=itemView.findViewById(R.id.exchange_vehicle_mfg_year);
            this.tvExchangeVehMileage=itemView.findViewById(R.id.exchange_vehicle_mileage);
            this.tvExchangeExpPrice=itemView.findViewById(R.id.exchange_exp_price);
            this.tvExchangeOffPrice=itemView.findViewById(R.id.exchange_offered_price);
            this.tvFinCompany=itemView.findViewById(R.id.finance_company);
            this.tvDownPayment=itemView.findViewById(R.id.down_payment);
            this.tvInterest=itemView.findViewById(R.id.interest);
            this.tvEmiDuration=itemView.findViewById(R.id.emi_duration);
            this.tvEmi=itemView.findViewById(R.id.emi);

            this.ctvOtherEnquiryDetails=itemView.findViewById(R.id.btn_other_enquiry_details);
            this.ctvExistingVehDetails=itemView.findViewById(R.id.btn_existing_vehicle_details);
            this.ctvExchangeVehDetails=itemView.findViewById(R.id.btn_exchange_vehicle_details);
            this.ctvFinanceDetails=itemView.findViewById(R.id.btn_finance_details);

            this.layoutOtherEnquiryDetails=itemView.findViewById(R.id.layout_other_enquiry_details);
            this.layoutExistingVehDetails=itemView.findViewById(R.id.layout_existing_vehicle_details);
            this.layoutExchangeVehDetails=itemView.findViewById(R.id.layout_exchange_vehicle_details);
            this.layoutFinanceDetails=itemView.findViewById(R.id.layout_finance_details);

            this.btnCallCustomer = itemView.findViewById(R.id.btnCallCustomer);
            this.btnWatsAppCustomer = itemView.findViewById(R.id.btnWatsAppCustomer);
            this.btnEmailCustomer = itemView.findViewById(R.id.btnEmailCustomer);
            this.btnSmsCustomer = itemView.findViewById(R.id.btnSmsCustomer);
            this.btnCsi = itemView.findViewById(R.id.btnCsi);

            // Each toggle flips its checked state and its section's visibility separately, so the
            // two match only if they match in the layout from the start. The icon then follows the
            // checked state: less when checked, more when not.
            ctvOtherEnquiryDetails.setOnClickListener(
                    (View view) -> {
                        CheckedTextView ctv=(CheckedTextView) view;
                        ctv.setChecked(!ctv.isChecked());
                        // The expanded state lives in the views, not in the Enquiry. Binding only
                        // shows or hides the toggle itself, so a holder rebound to another enquiry
                        // keeps whichever sections were open.
                        layoutOtherEnquiryDetails.setVisibility(layoutOtherEnquiryDetails.getVisibility()==View.VISIBLE? View.GONE:View.VISIBLE);
                        ctv.setCheckMarkDrawable(ctv.isChecked()?R.drawable.ic_expand_less_black_24dp:R.drawable.ic_expand_more_black_24dp);
                    }
            );

            ctvExistingVehDetails.setOnClickListener(
                    (View view) -> {
                        CheckedTextView ctv=(CheckedTextView) view;
                        ctv.setChecked(!ctv.isChecked());
                        layoutExistingVehDetails.setVisibility(layoutExistingVehDetails.getVisibility()==View.VISIBLE? View.GONE:View.VISIBLE);
                        ctv.setCheckMarkDrawable(ctv.isChecked()?R.drawable.ic_expand_less_black_24dp:R.drawable.ic_expand_more_black_24dp);
                    }
            );

            ctvExchangeVehDetails.setOnClickListener(
                    (View view) -> {
                        CheckedTextView ctv=(CheckedTextView) view;
                        ctv.setChecked(!ctv.isChecked());
                        layoutExchangeVehDetails.setVisibility(layoutExchangeVehDetails.getVisibility()==View.VISIBLE? View.GONE:View.VISIBLE);
                        ctv.setCheckMarkDrawable(ctv.isChecked()?R.drawable.ic_expand_less_black_24dp:R.drawable.ic_expand_more_black_24dp);
                    }
            );

            ctvFinanceDetails.setOnClickListener(
                    (View view) -> {
                        CheckedTextView ctv=(CheckedTextView) view;
                        ctv.setChecked(!ctv.isChecked());
                        layoutFinanceDetails.setVisibility(layoutFinanceDetails.getVisibility()==View.VISIBLE? View.GONE:View.VISIBLE);
                        ctv.setCheckMarkDrawable(ctv.isChecked()?R.drawable.ic_expand_less_black_24dp:R.drawable.ic_expand_more_black_24dp);
                    }
            );


            // Each contact button reads the text currently bound into the card at click time, so
            // it always acts on the enquiry shown in that card.
            this.btnCallCustomer.setOnClickListener(
                    (View view) -> {
                        listener.callCustomer(tvCustomerMobileNo.getText().toString());
                    }
            );
            this.btnWatsAppCustomer.setOnClickListener(
                    (View view) -> {
                        listener.watsAppCustomer(tvCustomerMobileNo.getText().toString());
                    }
            );
            this.btnEmailCustomer.setOnClickListener(
                    (View view) -> {
                        // Mail uses the email text, while call, WhatsApp and SMS all use the
                        // mobile number text.
                        listener.mailCustomer(tvEmail.getText().toString());
                    }
            );
            this.btnSmsCustomer.setOnClickListener(
                    (View view) -> {
                        listener.smsCustomer(tvCustomerMobileNo.getText().toString());
                    }
            );
            this.btnCsi.setOnClickListener(
                    (View view) -> {
                        // The CSI action receives the enquiry id and enquiry type exactly as they
                        // are displayed.
                        listener.launchCsiActivity(tvEnquiryId.getText().toString(),tvEnquiryType.getText().toString());
                    }
            );
        }

    }

    public Filter getFilter() {
        // The same Filter instance is returned on every call.
        return enquiryFilter;
    }

    private Filter enquiryFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Enquiry> filteredList = new ArrayList<>();

            // A null or empty query restores every enquiry from the construction-time copy.
            if(constraint == null || constraint.length() == 0) {
                filteredList.addAll(fullEnquiriesList);
            }
            else {
                // The query is upper-cased and trimmed, then split on single spaces, and an
                // enquiry is kept if any one term matches. For example "WALK 98" keeps an enquiry
                // whose source contains "WALK" or whose mobile number contains "98". Two spaces in
                // a row produce an empty term, which every string contains, so every enquiry is
                // kept.
                String filterPattern = constraint.toString().toUpperCase().trim();


                for(Enquiry enquiry:fullEnquiriesList) {
                    String[] terms=filterPattern.split(" ");
                    for(int i=0;i<terms.length;i++) {
                        String filter=terms[i];
                        // The mobile number is matched without upper-casing. The break stops an
                        // enquiry being added twice when several terms match it.
                        if(enquiry.getCustName().toUpperCase().contains(filter)
                                || enquiry.getCustMobNo().contains(filter)
                                || enquiry.getEnqSource().toUpperCase().contains(filter)) {
                            filteredList.add(enquiry);
                            break;
                        }
                    }
                }

            }

            // Filter runs performFiltering on a worker thread, so only the copy is read here; the
            // shown list is changed in publishResults on the UI thread.
            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The list is refilled in place, so the caller's list reference sees the filtered
            // contents, and notifyDataSetChanged redraws all cards.
            enquiries.clear();
            enquiries.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    /**
     * Implemented by the host screen so that it can act on contact details taken from a card.
     */
    public interface EnquiryListAdapterListener {
        void callCustomer(String mobileNo);
        void watsAppCustomer(String mobileNo);
        void mailCustomer(String email);
        void smsCustomer(String mobileNo);
        void launchCsiActivity(String enquiryId,String enquiryType);
    }
}
