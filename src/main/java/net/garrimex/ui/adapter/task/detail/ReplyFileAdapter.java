/*
 * Binds file reply rows, those with message type 4, on top of the shared binding. Tapping the row
 * opens the preview with the content and file name, while the download icon opens the content in a
 * browser. Name, size and icons are styled from the common settings, and the message status
 * decides whether the sending indicator or the retry button is shown.
 */
package net.garrimex.ui.adapter.task.detail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;

import net.garrimex.common.CustomConfig;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.core.ui.loading.indicator.LoadingIndicatorView;
import net.garrimex.data.model.task.ReplyMessage;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class ReplyFileAdapter extends BaseReplyAdapter {

    public ReplyFileAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_task_reply_file");
    }

    @Override
    public boolean isForViewType(ReplyMessage item, int position) {
        return item.getMsgType() == 4;
    }

    @Override
    public void convert(ViewHolder holder, final ReplyMessage message, int position) {
        super.convert(holder, message, position);
        RelativeLayout relativeLayout = (RelativeLayout) holder.getView(getViewId("garrimex_rl_file_container"));
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new PreviewInfo is built on each tap, so it uses the message's content and
                // name as they are at click time, for example after a retry has swapped the
                // content.
                PreviewInfo previewInfo = PreviewInfo.get(message.getContent(), message.getFileName());
                PreviewActivity.startAct(mFragment, previewInfo);
            }
        });

        TextView fileNameTV = (TextView) holder.getView(getViewId("garrimex_tv_file_name"));
        // The file name's width is capped by the helper below, which depends on the current screen
        // width.
        fileNameTV.setMaxWidth(getRightfulMaxWidthForFileName());
        Styles.reRenderTextView(fileNameTV, message.getFileName(), Styles.getColorWithAlpha(CustomConfig.CommonSetting.textColor, 0.8), true, 14);

        TextView fileSizeTV = (TextView) holder.getView(getViewId("garrimex_tv_file_size"));
        Styles.reRenderTextView(fileSizeTV, message.getFileSize(), Styles.getColorWithAlpha(CustomConfig.CommonSetting.textColor, 0.8), true, 14);

        ImageView fileIV = (ImageView) holder.getView(getViewId("garrimex_iv_file"));
        Styles.reRenderImageView(fileIV, "garrimex_svg_ic_file", Styles.getColor(CustomConfig.CommonSetting.highlightedColor));

        ImageView downloadIV = (ImageView) holder.getView(getViewId("garrimex_iv_download"));
        Styles.reRenderImageView(downloadIV, "garrimex_svg_ic_download", Styles.getColor(CustomConfig.CommonSetting.highlightedColor));
        // The view is looked up again by the same id as downloadIV. Tapping it hands the message
        // content to the browser.
        holder.getView(getViewId("garrimex_iv_download")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfoUtil.openWithBrowser(mContext, message.getContent());
            }
        });

        LoadingIndicatorView loadingIV = (LoadingIndicatorView) holder.getView(getViewId("garrimex_iv_msg_sending"));
        loadingIV.setIndicatorColor(Styles.getColor(CustomConfig.CommonSetting.textColor));

        AppCompatImageButton retryIV = (AppCompatImageButton) holder.getView(getViewId("garrimex_iv_msg_retry"));
        // Status 2 shows only the sending indicator, 1 hides both, and 3 shows only retry with its
        // icon set again. Any other value changes neither view here and leaves them as the base
        // binding or an earlier binding of a recycled row left them.
        int msgStatus = message.getMsgStatus();
        switch (msgStatus) {
            case 2:
                loadingIV.setVisibility(View.VISIBLE);
                retryIV.setVisibility(View.GONE);
                break;
            case 1:
                loadingIV.setVisibility(View.GONE);
                retryIV.setVisibility(View.GONE);
                break;
            case 3:
                loadingIV.setVisibility(View.GONE);
                retryIV.setVisibility(View.VISIBLE);
                retryIV.setImageResource(ResResolver.getDrawableId("garrimex_svg_iv_msg_retry"));
                break;
        }
    }

    // screen width minus the fixed paddings and widths around the file name
    private int getRightfulMaxWidthForFileName() {
        // The seven deductions total 218 dp. At 3 px per dp on a 1080 px wide screen that is 654
        // px, leaving a 426 px cap.
        return Styles.getScreenWidth(mContext) - Styles.dpToPx(mContext, 39) - Styles.dpToPx(mContext, 20)
                - Styles.dpToPx(mContext, 20) - Styles.dpToPx(mContext, 36) - Styles.dpToPx(mContext, 20)
                - Styles.dpToPx(mContext, 23) - Styles.dpToPx(mContext, 60);
    }

}
