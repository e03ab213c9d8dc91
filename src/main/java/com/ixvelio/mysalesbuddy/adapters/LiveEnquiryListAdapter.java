/*
 * Turns Firestore enquiry documents into expandable detail cards and passes card actions back to
 * the host. FirestoreRecyclerAdapter hands each Enquiry to onBindViewHolder, which copies its
 * fields into the views cached by ViewHolder and shows the existing-vehicle, exchange and finance
 * headers only when their key field has text. A tap on a card reads the id, status and customer
 * name back from that card's text views. For an open enquiry with a user set, it starts the
 * followup screen with the adapter's make, user and dealer. The contact buttons hand the displayed
 * mobile number or email to the caller's listener.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.ixvelio.mysalesbuddy.AddEnquiryFollowupActivity;
import com.ixvelio.mysalesbuddy.R;
import com.ixvelio.mysalesbuddy.Utils.Utility;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.models.Enquiry;
import com.ixvelio.mysalesbuddy.models.User;

import java.text.SimpleDateFormat;
import java.util.Map;

public class LiveEnquiryListAdapter extends FirestoreRecyclerAdapter<Enquiry, LiveEnquiryListAdapter.ViewHolder> {


    /**
     * Receives every card's call, WhatsApp, email and SMS taps; the ViewHolder lambdas call it
     * directly, so it must be non-null by the time a button is tapped.
     */
    private LiveEnquiryListAdapterListener listener;

    /**
     * VIEW_MODE_SIMPLE hides customer name and mobile number at bind time; VIEW_MODE_DETAILED has
     * no branch of its own and leaves every field showing.
     */
    public static final int VIEW_MODE_SIMPLE = 1;
    public static final int VIEW_MODE_DETAILED = 2;

    /**
     * Maps an enquiry's assignedTo id to an executive name. When null, every card shows
     * "Yourself". An id absent from a non-null map yields null text.
     */
    Map<String,String> executiveMap;
    private Context context;
    private String make;
    private int viewMode;
    /**
     * A null user blocks followups with a snackbar. User and dealer are sent as Intent extras, so
     * their types must be Serializable or Parcelable for putExtra to accept them.
     */
    private User user;
    private Dealer dealer;

    public LiveEnquiryListAdapter(Context context, String make, Map<String,String> executiveMap, User user, Dealer dealer, int viewMode, FirestoreRecyclerOptions<Enquiry> options, LiveEnquiryListAdapterListener listener) {
        super(options);
        this.context = context;
        this.make = make;
        this.executiveMap = executiveMap;
        this.viewMode = viewMode;
        this.user = user;
        this.dealer = dealer;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every card inflates the detailed layout whatever the view mode; simple mode only hides
        // views later in onBindViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detailed_enquiry_card_layout, parent, false);

        ViewHolder holder = new ViewHolder(view);

        // Attached once per created holder, not per bind. It therefore reads the enquiry's data
        // from the card's current text views instead of capturing an Enquiry, which keeps it
        // correct after the holder is recycled for another position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View root) {
                // Returns before any view is read, so no followup screen opens without a user.
                if(user==null){
                    Snackbar.make(view, "Please use executive login for followups.", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                TextView tvEnquiryId = root.findViewById(R.id.enquiry_id);
                TextView tvEnquiryStatus = root.findViewById(R.id.enquiry_status);
                // Status comes from the displayed text, so it equals whatever enquiry.getStatus()
                // bound into this card.
                String status = tvEnquiryStatus.getText().toString();
                String customerName = ((TextView) root.findViewById(R.id.customer_name)).getText().toString();

                // Only open enquiries can get a followup
                if("Open".equalsIgnoreCase(status)){
                    Intent intent = new Intent(context, AddEnquiryFollowupActivity.class);
                    intent.putExtra("enquiryId", tvEnquiryId.getText().toString());
                    intent.putExtra("make",  make);
                    intent.putExtra("status", tvEnquiryStatus.getText().toString());
                    intent.putExtra("user", user);
                    intent.putExtra("dealer", dealer);
                    intent.putExtra("customerName", customerName);
                    context.startActivity(intent);

                }else {
                   // Any status other than "Open" that isn't "Close" (case-insensitive) is
                   // reported as lost, including empty text. The "Action" label has a null
                   // listener, so it only dismisses.
                   Snackbar.make(view, "This enquiry is already "+("Close".equalsIgnoreCase(status)?"closed.":"marked lost."), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }

            }

        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, Enquiry enquiry) {

        // A single formatter serves both the created date and the next followup date in this bind.
        SimpleDateFormat sdf = Utility.getSDF();
        holder.tvEnquiryId.setText(enquiry.getId());
        holder.tvCustomerName.setText(enquiry.getCustName());
        holder.tvCustomerMobileNo.setText(enquiry.getCustMobNo());
        holder.tvEmail.setText(enquiry.getCustEmail());
        // The created date is expected to be non-null here, unlike the next followup date, which
        // is checked below.
        holder.tvEnquiryDate.setText(sdf.format(enquiry.getCreatedDt()));
        holder.tvmodelColor.setText(enquiry.getModColor());
        // Builds "Name (Variant)", for example "Alpha" and "LX" give "Alpha (LX)". Model name and
        // variant must be non-null, since String.concat throws NullPointerException on a null
        // argument.
        holder.tvModelName.setText(enquiry.getModName().concat(" (").concat(enquiry.getModVariant()).concat(")"));
        holder.tvEnquiryType.setText(enquiry.getEnqType());
        holder.tvPurchaseType.setText(enquiry.getPurchType());
        holder.tvEnquiryStatus.setText(enquiry.getStatus());
        holder.tvExecutiveName.setText(executiveMap==null ? "Yourself" : executiveMap.get(enquiry.getAssignedTo()));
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

        // Only the section header is hidden or shown; its detail layout keeps whatever expanded
        // state the toggle left. A make of "  " trims to empty, so the header is hidden even if
        // the existing model has text.
        if(enquiry.getCustExistMake()==null || TextUtils.isEmpty(enquiry.getCustExistMake().trim())){
            holder.ctvExistingVehDetails.setVisibility(View.GONE);
        }else {
            holder.ctvExistingVehDetails.setVisibility(View.VISIBLE);
        }

        // Keyed on exchange make alone; model, year, mileage and prices don't affect the header's
        // visibility.
        if(enquiry.getExchMake()==null || TextUtils.isEmpty(enquiry.getExchMake().trim())){
            holder.ctvExchangeVehDetails.setVisibility(View.GONE);
        }else {
            holder.ctvExchangeVehDetails.setVisibility(View.VISIBLE);
        }

        // The finance header depends only on the finance company; down payment, interest and EMI
        // fields are ignored for this choice.
        if(enquiry.getFinCompany()==null || TextUtils.isEmpty(enquiry.getFinCompany().trim())){
            holder.ctvFinanceDetails.setVisibility(View.GONE);
        }else {
            holder.ctvFinanceDetails.setVisibility(View.VISIBLE);
        }

        String lastFollowupRemark = enquiry.getCustVisitRemark();
        holder.tvLastFollowupRemark.setText(lastFollowupRemark);
        // A null next followup date shows the add_followup_date string as a prompt instead of a
        // date.
        if(enquiry.getNextFollowupDate()!=null) {
            holder.tvNextFollowupDate.setText(sdf.format(enquiry.getNextFollowupDate()));
        }else {
            holder.tvNextFollowupDate.setText(context.getResources().getString(R.string.add_followup_date));
        }

        // Never set back to VISIBLE, which stays consistent because viewMode is fixed for the
        // adapter's lifetime, so every holder gets the same treatment.
        if(viewMode==VIEW_MODE_SIMPLE) {
            holder.tvCustomerName.setVisibility(View.GONE);
            holder.tvCustomerMobileNo.setVisibility(View.GONE);
        }

        // Only the call button depends on call consent; the WhatsApp, SMS and email buttons stay
        // enabled.
        holder.btnCallCustomer.setEnabled(enquiry.isCallConsent());
    }

    /**
     * Delegates to the base class, so every item shares one view type and one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Caches one card's views and wires its expand/collapse headers and contact buttons once per
     * holder. It is an inner, non-static class so its lambdas can reach the adapter's listener.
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
        /**
         * Each header's checked state tracks whether its matching LinearLayout section is
         * expanded.
         */
        private CheckedTextView ctvOtherEnquiryDetails;
        private CheckedTextView ctvExistingVehDetails;
        private CheckedTextView ctvExchangeVehDetails;
        private CheckedTextView ctvFinanceDetails;

        private LinearLayout layoutOtherEnquiryDetails;
        private LinearLayout layoutExistingVehDetails;
        private LinearLayout layoutExchangeVehDetails;
        private LinearLayout layoutFinanceDetails;

        Button btnCallCustomer;
        Button btnWatsAppCustomer;
        Button btnEmailCustomer;
        Button btnSmsCustomer;
        Button btnCsi;



        private ViewHolder(View view) {
            super(view);
            view.setClickable(false);
            tvEnquiryId = view.findViewById(R.id.enquiry_id);
            tvCustomerName = view.findViewById(R.id.customer_name);
            tvCustomerMobileNo = view.findViewById(R.id.customer_mobile_no);
            tvModelName = view.findViewById(R.id.model_name);
            tvmodelColor = view.findViewById(R.id.model_color);
            tvEnquiryDate = view.findViewById(R.id.enquiry_date);
            tvEnquiryType = view.findViewById(R.id.enquiry_type);
            tvPurchaseType = view.findViewById(R.id.purchase_type);
            tvEnquiryStatus = view.findViewById(R.id.enquiry_status);
            tvExecutiveName = view.findViewById(R.id.executive_name);
            tvNextFollowupDate = view.findViewById(R.id.next_followup_date);
            tvLastFollowupRemark = view.findViewById(R.id.last_followup_remark);
            tvEmail = view.findViewById(R.id.email);
            tvLastFollowupTitle = view.findViewById(R.id.text_last_followup_remark);
            tvEnquirySource = view.findViewById(R.id.enquiry_source);
            tvCustomerType = view.findViewById(R.id.customer_type);
            tvCustomerCategory = view.findViewById(R.id.customer_category);
            tvExistingMake = view.findViewById(R.id.existing_make);
            tvExistingModel = view.findViewById(R.id.existing_model);

            tvExchangeMake = view.findViewById(R.id.exchange_make);
            tvExchangeModel = view.findViewById(R.id.exchange_model);
            tvExchangeMfgYr = view.findViewById(R.id.exchange_vehicle_mfg_year);
            tvExchangeVehMileage = view.findViewById(R.id.exchange_vehicle_mileage);
            tvExchangeExpPrice = view.findViewById(R.id.exchange_exp_price);
            tvExchangeOffPrice = view.findViewById(R.id.exchange_offered_price);
            tvFinCompany = view.findViewById(R.id.finance_company);
            tvDownPayment = view.findViewById(R.id.down_payment);
            tvInterest = view.findViewById(R.id.interest);
            tvEmiDuration = view.findViewById(R.id.emi_duration);
            tvEmi = view.findViewById(R.id.emi);

            ctvOtherEnquiryDetails = view.findViewById(R.id.btn_other_enquiry_details);
            ctvExistingVehDetails = view.findViewById(R.id.btn_existing_vehicle_details);
            ctvExchangeVehDetails = view.findViewById(R.id.btn_exchange_vehicle_details);
            ctvFinanceDetails = view.findViewById(R.id.btn_finance_details);

            layoutOtherEnquiryDetails = view.findViewById(R.id.layout_other_enquiry_details);
            layoutExistingVehDetails = view.findViewById(R.id.layout_existing_vehicle_details);
            layoutExchangeVehDetails = view.findViewById(R.id.layout_exchange_vehicle_details);
            layoutFinanceDetails = view.findViewById(R.id.layout_finance_details);

            btnCallCustomer = view.findViewById(R.id.btnCallCustomer);
            btnWatsAppCustomer = view.findViewById(R.id.btnWatsAppCustomer);
            btnEmailCustomer = view.findViewById(R.id.btnEmailCustomer);
            btnSmsCustomer = view.findViewById(R.id.btnSmsCustomer);
            btnCsi = view.findViewById(R.id.btnCsi);

            // Flips the header's checked state and the section's visibility separately, then picks
            // the arrow: checked shows expand_less, unchecked shows expand_more. Each tap toggles
            // both, so they stay paired from whatever state the layout starts in.
            ctvOtherEnquiryDetails.setOnClickListener((View v)->{
                CheckedTextView ct = (CheckedTextView) v;
                ct.setChecked(!ct.isChecked());
                layoutOtherEnquiryDetails.setVisibility(layoutOtherEnquiryDetails.getVisibility()==View.VISIBLE ? View.GONE : View.VISIBLE);
                ct.setCheckMarkDrawable(ct.isChecked() ? R.drawable.ic_expand_less_black_24dp : R.drawable.ic_expand_more_black_24dp);
            });

            ctvExistingVehDetails.setOnClickListener((View v)->{
                CheckedTextView ct = (CheckedTextView) v;
                ct.setChecked(!ct.isChecked());
                layoutExistingVehDetails.setVisibility(layoutExistingVehDetails.getVisibility()==View.VISIBLE ? View.GONE : View.VISIBLE);
                ct.setCheckMarkDrawable(ct.isChecked() ? R.drawable.ic_expand_less_black_24dp : R.drawable.ic_expand_more_black_24dp);
            });

            ctvExchangeVehDetails.setOnClickListener((View v)->{
                CheckedTextView ct = (CheckedTextView) v;
                ct.setChecked(!ct.isChecked());
                layoutExchangeVehDetails.setVisibility(layoutExchangeVehDetails.getVisibility()==View.VISIBLE ? View.GONE : View.VISIBLE);
                ct.setCheckMarkDrawable(ct.isChecked() ? R.drawable.ic_expand_less_black_24dp : R.drawable.ic_expand_more_black_24dp);
            });

            ctvFinanceDetails.setOnClickListener((View v)->{
                CheckedTextView ct = (CheckedTextView) v;
                ct.setChecked(!ct.isChecked());
                layoutFinanceDetails.setVisibility(layoutFinanceDetails.getVisibility()==View.VISIBLE ? View.GONE : View.VISIBLE);
                ct.setCheckMarkDrawable(ct.isChecked() ? R.drawable.ic_expand_less_black_24dp : R.drawable.ic_expand_more_black_24dp);
            });

            // The number is read from the text view at tap time, so it is whatever was last bound.
            // In simple mode the view is hidden but still holds the number, and the button still
            // passes it on.
            btnCallCustomer.setOnClickListener((View v)->{listener.callCustomer(tvCustomerMobileNo.getText().toString());});
            btnWatsAppCustomer.setOnClickListener((View v)->{listener.watsAppCustomer(tvCustomerMobileNo.getText().toString());});
            btnEmailCustomer.setOnClickListener((View v)->{listener.mailCustomer(tvEmail.getText().toString());});
            btnSmsCustomer.setOnClickListener((View v)->{listener.smsCustomer(tvCustomerMobileNo.getText().toString());});
            // The CSI button is hidden on every card of this list.
            btnCsi.setVisibility(View.GONE);



        }

    }



 /**
  * Implemented by the host screen. Each method gets the card's displayed text as-is, which may be
  * empty.
  */
 public interface LiveEnquiryListAdapterListener {
    void callCustomer(String mobile);
    void watsAppCustomer(String mobile);
    void mailCustomer(String email);
    void smsCustomer(String mobile);
}

}
