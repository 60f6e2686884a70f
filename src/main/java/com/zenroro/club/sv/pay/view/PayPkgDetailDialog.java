/*
 * Dialog that shows a package's detail rows and works in one of two ways, chosen by whether a
 * PayPkgListener is given. With a listener it is a purchase prompt: the title comes from the
 * package, the button text includes the package's paycoin, and tapping the button passes paycoin
 * and package to onPkgSelected. Without a listener it shows fixed texts and the button only closes
 * it. The constructor builds the window, the views and a RecyclerView of PayPkgDetail rows. Back
 * presses and outside taps do not close the dialog.
 */
package com.zenroro.club.sv.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.bean.http.pay.PayPkgResponse;
import com.zenroro.club.sv.recharge.PayPkgListener;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.tendcloud.dot.DotOnclickListener;

import java.util.List;

public class PayPkgDetailDialog extends Dialog {

    /**
     * Must be non-null before initWindow runs; the constructor checks this before any view setup.
     */
    private PayPkgResponse.PayPkg pkg;
    private PayPkgListener listener;
    private Context context;

    public PayPkgDetailDialog(Context context,  PayPkgResponse.PayPkg pkg, PayPkgListener listener){
        super(context, R.style.msDialogTheme);
        this.context = context;
        this.pkg = pkg;
        this.listener = listener;
        // A null package shows a fixed toast and dismisses the dialog without filling its window,
        // so later code never dereferences a null package.
        if(pkg == null){
            CommonUtils.showToast("\u83b7\u53d6\u5185\u5bb9\u5931\u8d25");
            dismiss();
        }else{
            initWindow();
        }
    }

    private void initWindow(){
        Window window = getWindow();
        // With no window, all setup is skipped, including the non-cancelable flags.
        if (null == window) {
            return;
        }
        window.setContentView(R.layout.dialog_pay_pkg_detail);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        initViews();
        // After this, only the close icon and the OK button can dismiss the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initViews(){
        TextView titleView = (TextView)findViewById(R.id.dialog_pay_pkg_detail_title);
        TextView okView = (TextView)findViewById(R.id.dialog_pay_pkg_detail_ok);
        findViewById(R.id.dialog_pay_pkg_detail_close).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));

        // Whether a listener is present decides between the purchase texts and the fixed
        // confirmation texts.
        if(listener != null) {
            titleView.setText(pkg.getTitle());
            okView.setText("\u8d2d\u4e70\uff08\u00a5" + pkg.getPaycoin() + "\uff09");
        }else{
            titleView.setText("\u606d\u559c\u4f60\u6210\u529f\u8d2d\u4e70\u793c\u5305\u83b7\u5f97\uff1a");
            okView.setText("\u77e5\u9053\u4e86");
        }
        RecyclerView listView = (RecyclerView)findViewById(R.id.dialog_pay_pkg_detail_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        PkgDetailAdapter adapter = new PkgDetailAdapter();
        // The detail list may be null; in that case the adapter reports zero rows.
        adapter.setDetails(pkg.getDetail());
        listView.setAdapter(adapter);
        okView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, the selection is reported before dismissing; without one, the
                // button simply closes the dialog.
                if(listener != null){
                    listener.onPkgSelected(pkg.getPaycoin(), pkg);
                }
                dismiss();
            }
        }));
    }

    private class PkgDetailAdapter extends RecyclerView.Adapter{

        /**
         * Null until setDetails is called, and a null list counts as empty.
         */
        private List<PayPkgResponse.PayPkgDetail> details;

        public void setDetails(List<PayPkgResponse.PayPkgDetail> details){
            this.details = details;
        }

        @Override
        public int getItemCount() {
            return details == null ? 0 : details.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_pay_pkg_detail_item_layout, parent, false);
            return new PkgDetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PkgDetailViewHolder viewHolder = (PkgDetailViewHolder)holder;
            PayPkgResponse.PayPkgDetail detail = details.get(position);
            // Rows without a picture have their icon cleared.
            if(detail.getPic() != null) {
                ImageLoader.loadImage(viewHolder.icon, detail.getPic());
            } else {
                viewHolder.icon.setImageURI((android.net.Uri) null);
            }
            viewHolder.nameView.setText(detail.getInfo1());
            viewHolder.description.setText(detail.getDesc());
        }
    }

    /**
     * The child views are looked up once when the holder is created, so binding only has to set
     * their content.
     */
    private class PkgDetailViewHolder extends RecyclerView.ViewHolder{

        SimpleDraweeView icon;
        TextView nameView;
        TextView description;

        PkgDetailViewHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView)itemView.findViewById(R.id.dialog_pay_pkg_detail_item_icon);
            nameView = (TextView)itemView.findViewById(R.id.dialog_pay_pkg_detail_item_name);
            description = (TextView)itemView.findViewById(R.id.dialog_wheel_surf_award_item_tips);
        }
    }
}
