/*
 * Shows monitored items in a RecyclerView, using one of four row layouts that is fixed for the
 * whole list by the type id given to the constructor, so there is no per-position view type.
 * onCreateViewHolder picks the layout and the matching ItemViewHolder constructor, and each
 * constructor fills only its own binding field. onBindViewHolder branches on the same id, so it
 * reads the field that was filled. The account layout is different: the holder constructor loads
 * the stored account data and wires every view and click handler, and binding only hands it the
 * item. Listeners live on the adapter and holders read them when a click happens, so they can be
 * set after rows exist.
 */
package com.pelsavio.directpass.adaptor;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.TCLogger;
import com.pelsavio.directpass.ViewModel.MonitorDataViewModel;
import com.pelsavio.directpass.databinding.DwmMonitorItemHolderBinding;
import com.pelsavio.directpass.databinding.DwmMonitorItemHolderForAccountBinding;
import com.pelsavio.directpass.databinding.DwmMonitorItemHolderForEmailBinding;
import com.pelsavio.directpass.databinding.DwmMonitoringNidItemBinding;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.model.dwm.BasicAccountMonitorBean;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorItem;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.List;

public class MonitorItemsAdaptor extends RecyclerView.Adapter<MonitorItemsAdaptor.ItemViewHolder>
{
    /**
     * Used to load the account bean, resolve the learn-more string and send tracking events.
     */
    private Context context;
    /**
     * May stay null; every handler that uses it checks for null at click time.
     */
    private OnItemClickListener itemClickListener;
    private OnItemClickAccountListener itemClickAccountListener;
    /**
     * Starts null, so setMonitorItemList must run before the RecyclerView asks for the item count
     * or binds a row.
     */
    private List<MonitorItem> monitorItemList;
    /**
     * Used only by type-1 rows, and the same pair applies to every row; set it before those rows
     * bind, because onBindViewHolder calls equals on it.
     */
    private String nidDisplayName;
    private String nidNativeName;
    /**
     * Fixed at construction. 1, 0 and 9 select dedicated layouts, and any other value falls
     * through to the default layout in both create and bind.
     */
    private int curTypeId;
    private MonitorDataViewModel viewModel;

    public MonitorItemsAdaptor(Context context, int typeId, MonitorDataViewModel viewModel)
    {
        this.context = context;
        this.curTypeId = typeId;
        this.viewModel = viewModel;
    }

    /**
     * Stores the caller's list reference and redraws every row; there is no diff or partial
     * update.
     */
    public void setMonitorItemList(List<MonitorItem> monitorItemList)
    {
        this.monitorItemList = monitorItemList;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so rows already bound keep the old names until they are bound
     * again.
     */
    public void setNidDisplayName(String nidDisplayName, String nativeName)
    {
        this.nidDisplayName = nidDisplayName;
        this.nidNativeName = nativeName;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position)
    {
        // The position comes from the RecyclerView and is within 0..size-1 of the current list.
        MonitorItem monitorItem = this.monitorItemList.get(position);
        // type ids: 1 = nid, 0 = email, 9 = account
        if(this.curTypeId == 1)
        {
            holder.dwmMonitoringNidItemBinding.setNidNativeName(nidNativeName);
            holder.dwmMonitoringNidItemBinding.setNidDisplayName(nidDisplayName);

            // Hides the display name when it duplicates the native name. With "Alpha" and "Alpha"
            // only the native name shows, while "Alpha" and "alpha" shows both because equals is
            // case-sensitive.
            if (nidDisplayName.equals(nidNativeName))
            {
                holder.dwmMonitoringNidItemBinding.textNidDisplayName.setVisibility(View.GONE);
            }
            else
            {
                holder.dwmMonitoringNidItemBinding.textNidDisplayName.setVisibility(View.VISIBLE);
            }

            holder.dwmMonitoringNidItemBinding.setNidValue(monitorItem.getValue());
        }
        else if(this.curTypeId == 0)
        {
            holder.dwmMonitorItemHolderForEmailBinding.setMonitorItem(monitorItem);

            // Exact substring match, trailing semicolon included; an attributes string ending in
            // "unverified:true" without the semicolon counts as verified. Both branches set
            // visibility because holders are recycled and would otherwise keep the state of an
            // earlier row.
            if (monitorItem.getAttributes().contains("unverified:true;"))
            {
                holder.dwmMonitorItemHolderForEmailBinding.btnVerifyEmail.setVisibility(View.VISIBLE);
                holder.dwmMonitorItemHolderForEmailBinding.textItemUnverified.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.dwmMonitorItemHolderForEmailBinding.btnVerifyEmail.setVisibility(View.GONE);
                holder.dwmMonitorItemHolderForEmailBinding.textItemUnverified.setVisibility(View.GONE);
            }
        }
        else if(this.curTypeId == 9)
        {
            // Only the item is bound here. The email and phone cards and their handlers were set
            // once in the holder constructor from the stored account bean, not from this item.
            holder.dwmMonitorItemHolderForAccountBinding.setMonitorItem(monitorItem);
        }
        else
        {
            holder.dwmMonitorItemHolderBinding.setMonitorItem(monitorItem);
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Inflates with attachToRoot false because the RecyclerView attaches the row itself.
        if (this.curTypeId == 9)
        {
            DwmMonitorItemHolderForAccountBinding dwmMonitorItemHolderForAccountBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.dwm_monitor_item_holder_for_account, parent, false);
            return new ItemViewHolder(dwmMonitorItemHolderForAccountBinding);
        }
        else if(this.curTypeId == 1)
        {
            DwmMonitoringNidItemBinding dwmMonitoringNidItemBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.dwm_monitoring_nid_item, parent, false);
            return new ItemViewHolder(dwmMonitoringNidItemBinding);
        }
        else if(this.curTypeId == 0)
        {
            DwmMonitorItemHolderForEmailBinding dwmMonitorItemHolderForEmailBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.dwm_monitor_item_holder_for_email, parent, false);
            return new ItemViewHolder(dwmMonitorItemHolderForEmailBinding);
        }

        DwmMonitorItemHolderBinding dwmMonitorItemHolderBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.dwm_monitor_item_holder, parent, false);
        return new ItemViewHolder(dwmMonitorItemHolderBinding);
    }

    @Override
    public int getItemCount()
    {
        return this.monitorItemList.size();
    }

    public void setItemClickAccountListener(OnItemClickAccountListener onItemClickAccountListener)
    {
        this.itemClickAccountListener = onItemClickAccountListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Holds four binding fields, and exactly one is non-null: the one set by the constructor
     * overload that created it.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder
    {
        DwmMonitorItemHolderBinding dwmMonitorItemHolderBinding;
        DwmMonitorItemHolderForEmailBinding dwmMonitorItemHolderForEmailBinding;
        DwmMonitorItemHolderForAccountBinding dwmMonitorItemHolderForAccountBinding;
        DwmMonitoringNidItemBinding dwmMonitoringNidItemBinding;

        public ItemViewHolder(@NonNull DwmMonitorItemHolderBinding binding)
        {
            super(binding.getRoot());
            this.dwmMonitorItemHolderBinding = binding;
        }

        /*
         * email use
         */
        public ItemViewHolder(DwmMonitorItemHolderForEmailBinding binding)
        {
            super(binding.getRoot());
            this.dwmMonitorItemHolderForEmailBinding = binding;

            // The handler is attached once at creation, and it survives recycling because it reads
            // the email from the row's bound text when clicked rather than capturing an item.
            binding.btnVerifyEmail.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (itemClickListener != null)
                    {
                        String email = dwmMonitorItemHolderForEmailBinding.tvItemValue.getText().toString();
                        itemClickListener.onVerifyEmail(email);
                    }
                }
            });
        }

        /**
         * account use
         */
        public ItemViewHolder(DwmMonitorItemHolderForAccountBinding binding)
        {
            super(binding.getRoot());
            this.dwmMonitorItemHolderForAccountBinding = binding;

            // The bean is loaded once per holder. A recycled account holder keeps the values it
            // read here, so stored changes only appear in a newly created holder.
            BasicAccountMonitorBean accountMonitorBean = BasicAccountMonitorBean.load(context);

            this.setupAccountMonitorViews(accountMonitorBean);
            this.setupEventHandlers(accountMonitorBean);

            // Sends the page-view event each time an account holder is created, not on each bind.
            tc("tools_dwm", "PageView");
        }


        /**
         * Turns the learn-more phrase inside the description into a clickable span. If the helper
         * throws IllegalStateException, the trace is printed and the description keeps its plain
         * text.
         */
        private void composePageDescWithLink()
        {
            try
            {
                String srcText = this.dwmMonitorItemHolderForAccountBinding.dwmMonitorAccountDesc.getText().toString();
                String linkTextToReplace = context.getString(R.string.dwm_verify_monitor_email_gen_code_learn_more);
                CharSequence resultSpanned = CommonUtils.createEndianReplaceableClickableString(context, srcText, linkTextToReplace, null);
                this.dwmMonitorItemHolderForAccountBinding.dwmMonitorAccountDesc.setText(resultSpanned);
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Applies the same steps to the email, phone 1 and phone 2. The verify button and
         * unverified label show unless the bean says the item is verified, and this happens even
         * when the value is empty. The value comes from the bean's display name, falling back to
         * DWMHelper when empty. A found value fills the card and hides the add button, while a
         * missing one hides the card.
         */
        private void setupAccountMonitorViews(BasicAccountMonitorBean accountMonitorBean)
        {
            // email field
            String accountMonitorEmail = accountMonitorBean.getAccountEmailValueByType(BasicAccountMonitorBean.VALUE_TYPE.DISPLAY_NAME);
            boolean hasVerifiedAccountMonitorEmail = accountMonitorBean.isEmailVerified();

            // Runs before the value check, so a card hidden later still has its verify state set.
            this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorChildEmail.btnVerify.setVisibility((hasVerifiedAccountMonitorEmail) ? View.GONE : View.VISIBLE);
            this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorChildEmail.textItemUnverified.setVisibility((hasVerifiedAccountMonitorEmail) ? View.GONE : View.VISIBLE);

            // Fallback is used only when the bean gives null or an empty string.
            if (TextUtils.isEmpty(accountMonitorEmail))
            {
                accountMonitorEmail = DWMHelper.getInstance().getMonitoredAccountEmailDisplayValue();
            }

            if (!TextUtils.isEmpty(accountMonitorEmail))
            {
                this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorChildEmail.setItemValue(accountMonitorEmail);
                this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorAddEmail.setVisibility(View.GONE);
            }
            else
            {
                // With no email from either source, the card is replaced by the add-email button.
                this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorChildEmail.monitorItemCard.setVisibility(View.GONE);
                this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorAddEmail.setVisibility(View.VISIBLE);
            }

            // phone 1
            String accountMonitorPhone1 = accountMonitorBean.getAccountPhone1ValueByType(BasicAccountMonitorBean.VALUE_TYPE.DISPLAY_NAME);
            boolean hasVerifiedAccountMonitorPhone1 = accountMonitorBean.isPhone1Verified();
            this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorChildPhone1.btnVerify.setVisibility((hasVerifiedAccountMonitorPhone1) ? View.GONE : View.VISIBLE);
            this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorChildPhone1.textItemUnverified.setVisibility((hasVerifiedAccountMonitorPhone1) ? View.GONE : View.VISIBLE);

            if (TextUtils.isEmpty(accountMonitorPhone1))
            {
                accountMonitorPhone1 = DWMHelper.getInstance().getMonitoredAccountPhone1DisplayValue();
            }

            if (!TextUtils.isEmpty(accountMonitorPhone1))
            {
                // The number is decorated only for display; the verify handler passes the
                // undecorated value.
                this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorChildPhone1.setItemValue(DWMHelper.getInstance().decoratePhoneNumber(accountMonitorPhone1));
                // Either phone having a value hides the single add-phone button. With phone 1
                // empty and phone 2 present, card 1 hides at the else branch, add-phone hides here
                // via phone 2, and the final check is false.
                this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorAddPhone.setVisibility(View.GONE);
            }
            else
            {
                // Add-phone is not shown here; only the check after both phones can show it.
                this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorChildPhone1.monitorItemCard.setVisibility(View.GONE);
            }

            // phone 2
            String accountMonitorPhone2 = accountMonitorBean.getAccountPhone2ValueByType(BasicAccountMonitorBean.VALUE_TYPE.DISPLAY_NAME);
            boolean hasVerifiedAccountMonitorPhone2 = accountMonitorBean.isPhone2Verified();
            this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorChildPhone2.btnVerify.setVisibility((hasVerifiedAccountMonitorPhone2) ? View.GONE : View.VISIBLE);
            this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorChildPhone2.textItemUnverified.setVisibility((hasVerifiedAccountMonitorPhone2) ? View.GONE : View.VISIBLE);

            if (TextUtils.isEmpty(accountMonitorPhone2))
            {
                accountMonitorPhone2 = DWMHelper.getInstance().getMonitoredAccountPhone2DisplayValue();
            }

            if (!TextUtils.isEmpty(accountMonitorPhone2))
            {
                this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorChildPhone2.setItemValue(DWMHelper.getInstance().decoratePhoneNumber(accountMonitorPhone2));
                this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorAddPhone.setVisibility(View.GONE);
            }
            else
            {
                this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorChildPhone2.monitorItemCard.setVisibility(View.GONE);
            }

            // phone
            if (TextUtils.isEmpty(accountMonitorPhone1) && TextUtils.isEmpty(accountMonitorPhone2))
            {
                this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorChildPhone1.monitorItemCard.setVisibility(View.GONE);
                this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorChildPhone2.monitorItemCard.setVisibility(View.GONE);
                this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorAddPhone.setVisibility(View.VISIBLE);
            }
        }

        /**
         * composePageDescWithLink must run before the description gets its own listener. That
         * listener covers the whole description view, so a tap anywhere on it reports the
         * learn-more callback.
         */
        private void setupEventHandlers(BasicAccountMonitorBean accountMonitorBean)
        {
            composePageDescWithLink();

            this.dwmMonitorItemHolderForAccountBinding.dwmMonitorAccountDesc.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (itemClickAccountListener != null)
                    {
                        itemClickAccountListener.onClickAccountLearnMoreLink();
                    }
                }
            });

            // One listener instance is created per action and attached below; each checks the
            // adapter's account listener at click time.
            View.OnClickListener onEditInfoClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (itemClickAccountListener != null)
                    {
                        itemClickAccountListener.onEditAccountInfo();
                    }
                }
            };

            View.OnClickListener onAddEmailClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (itemClickAccountListener != null)
                    {
                        itemClickAccountListener.onAddAccountEmail();
                    }
                }
            };

            View.OnClickListener onAddPhoneClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (itemClickAccountListener != null)
                    {
                        itemClickAccountListener.onAddAccountPhone();
                    }
                }
            };

            this.dwmMonitorItemHolderForAccountBinding.dwmMonitorAccountEditInfoButton.setOnClickListener(onEditInfoClickListener);
            this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorAddEmail.setOnClickListener(onAddEmailClickListener);
            this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorAddPhone.setOnClickListener(onAddPhoneClickListener);

            // Re-reads the email from the bean with the same fallback as setup, instead of reading
            // the card text, and sends the tracking event only when a listener is set.
            this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorChildEmail.btnVerify.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (itemClickAccountListener != null)
                    {
                        tc("tools_dwm", "email_verify");
                        String verifyEmail = accountMonitorBean.getAccountEmailValueByType(BasicAccountMonitorBean.VALUE_TYPE.DISPLAY_NAME);
                        if (TextUtils.isEmpty(verifyEmail))
                        {
                            verifyEmail = DWMHelper.getInstance().getMonitoredAccountEmailDisplayValue();
                        }

                        itemClickAccountListener.onVerifyAccountEmail(verifyEmail);
                    }
                }
            });

            // Passes the raw phone value rather than the decorated text shown in the card.
            this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorChildPhone1.btnVerify.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (itemClickAccountListener != null)
                    {
                        tc("tools_dwm", "phone_verify");
                        String verifyPhone1 = accountMonitorBean.getAccountPhone1ValueByType(BasicAccountMonitorBean.VALUE_TYPE.DISPLAY_NAME);
                        if (TextUtils.isEmpty(verifyPhone1))
                        {
                            verifyPhone1 = DWMHelper.getInstance().getMonitoredAccountPhone1DisplayValue();
                        }

                        itemClickAccountListener.onVerifyAccountPhone1(verifyPhone1);
                    }
                }
            });

            this.dwmMonitorItemHolderForAccountBinding.dwmAccountMonitorChildPhone2.btnVerify.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (itemClickAccountListener != null)
                    {
                        // Both phone buttons send the same event name, so the two phones can't be
                        // told apart in tracking.
                        tc("tools_dwm", "phone_verify");
                        String verifyPhone2 = accountMonitorBean.getAccountPhone2ValueByType(BasicAccountMonitorBean.VALUE_TYPE.DISPLAY_NAME);
                        if (TextUtils.isEmpty(verifyPhone2))
                        {
                            verifyPhone2 = DWMHelper.getInstance().getMonitoredAccountPhone2DisplayValue();
                        }

                        itemClickAccountListener.onVerifyAccountPhone2(verifyPhone2);
                    }
                }
            });
        }

        /**
         * nid
         */
        public ItemViewHolder(@NonNull DwmMonitoringNidItemBinding binding)
        {
            super(binding.getRoot());
            this.dwmMonitoringNidItemBinding = binding;
        }
    }

    /**
     * Callbacks for plain and email rows. onVerifyEmail receives whatever text the row's value
     * view shows when the button is tapped.
     */
    public interface OnItemClickListener
    {
        void onClickMonitorItem(MonitorItem itemData);

        void onVerifyEmail(String email);
    }

    /**
     * Callbacks for the account row. The verify callbacks get the bean's display value or the
     * DWMHelper fallback, which may still be null or empty if neither source has one.
     */
    public interface OnItemClickAccountListener
    {
        void onEditAccountInfo();

        void onAddAccountEmail();

        void onAddAccountPhone();

        void onVerifyAccountEmail(String email);

        void onVerifyAccountPhone1(String phone1);

        void onVerifyAccountPhone2(String phone2);

        void onClickAccountLearnMoreLink();
    }

    /**
     * Forwards to TCLogger with the adapter's context. Callers here pass a category string such as
     * "tools_dwm" as the first argument and an action name as the second.
     */
    protected void tc(String duration, String eventName)
    {
        TCLogger.sendTCData(context, duration, eventName);
    }
}
