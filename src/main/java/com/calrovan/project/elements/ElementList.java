/*
 * Models a configurable list card built from JSON keys prefixed "list_" and binds it to a
 * RecyclerView row. The JSON constructor fills the fields once. A missing key reads as an empty
 * string (optString) or as false (optBoolean), so emptiness later decides what a tap does.
 * ViewHolder.setHolder attaches one listener to both the button and the card, shows the title,
 * description and preview image, and may stretch the row across every column of a staggered grid.
 * A download hands this element to FileManager.DownloadFileAsync along with the download URL.
 */
package com.calrovan.project.elements;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrovan.project.R;
import com.calrovan.project.fragment.FragmentAbstract;
import com.calrovan.project.util.Helper;
import com.calrovan.project.util.files.FileManager;
import com.google.firebase.crash.FirebaseCrash;

import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * List element that opens a url, a fragment, a download or an activity.
 */
public class ElementList extends Element {

    /**
     * Every field starts as an empty string or false, so an element from the no-argument
     * constructor returns "" rather than null until a setter changes it, and a tap on it does
     * nothing.
     */
    private String textTitle = "";
    private String textDescription = "";
    private String textButton = "";
    private String linkPreviewImage = "";
    private String linkUrl = "";
    private String linkFragment = "";
    private String linkActivity = "";
    private String linkDownload = "";
    private String pathSavedFile = "";
    private String nameSavedFile = "";
    /**
     * Not read from JSON; only setNameExtFile assigns it.
     */
    private String nameExtFile = "";
    private boolean isAds = false;
    private boolean isMatchParent = false;

    /**
     * Конструктор пустой, что инициализировать только поля
     */
    public ElementList() {
    }

    /**
     * Конструктор с параметрами
     *
     * @param activity   активность
     * @param jsonObject данные расширения
     */
    public ElementList(Context activity, JSONObject jsonObject) {
        textTitle = jsonObject.optString("list_text_title");
        // The description key name is first passed through Helper.checkLocaleJsonString, and its
        // result is the key actually read; title and button text use fixed keys.
        textDescription = jsonObject.optString(Helper.checkLocaleJsonString(jsonObject, "list_text_description"));
        textButton = jsonObject.optString("list_text_button");
        linkPreviewImage = jsonObject.optString("list_link_preview_image");
        linkUrl = jsonObject.optString("list_link_url");
        linkFragment = jsonObject.optString("list_link_fragment");
        linkActivity = jsonObject.optString("list_link_activity");
        linkDownload = jsonObject.optString("list_download_link_file");
        pathSavedFile = jsonObject.optString("list_download_path_file");
        nameSavedFile = jsonObject.optString("list_name_saved_file");
        // A missing key reads as false, so ads and full-span rows are opt-in.
        isAds = jsonObject.optBoolean("list_is_ads");
        isMatchParent = jsonObject.optBoolean("list_is_match_parent");
        // The "list_type" value is a layout resource name resolved in this app's package; an
        // unknown name makes getIdentifier return 0.
        setLayoutType(activity.getResources().
                getIdentifier(jsonObject.optString("list_type"), "layout", activity.getPackageName()));
    }

    public String getNameExtFile() {
        return nameExtFile;
    }

    public void setNameExtFile(String nameExtFile) {
        this.nameExtFile = nameExtFile;
    }

    public String getTextTitle() {
        return textTitle;
    }

    public String getTextDescription() {
        return textDescription;
    }

    public String getTextButton() {
        return textButton;
    }

    public String getLinkPreviewImage() {
        return linkPreviewImage;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getLinkFragment() {
        return linkFragment;
    }

    public String getLinkDownload() {
        return linkDownload;
    }

    public String getLinkActivity() {
        return linkActivity;
    }

    public String getPathSavedFile() {
        return pathSavedFile;
    }

    public void setPathSavedFile(String pathSavedFile) {
        this.pathSavedFile = pathSavedFile;
    }

    public String getNameSavedFile() {
        return nameSavedFile;
    }

    public void setNameSavedFile(String nameSavedFile) {
        this.nameSavedFile = nameSavedFile;
    }

    public boolean isAds() {
        return isAds;
    }

    public void setAds(boolean ads) {
        isAds = ads;
    }

    public boolean isMatchParent() {
        return isMatchParent;
    }

    /**
     * Адаптер
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        // Graphical interface
        private TextView title, description;
        private ImageView imageView;
        private Button button;
        private ProgressBar progressBar;
        private CardView cardView;

        public ViewHolder(View v) {
            super(v);

            title = v.findViewById(R.id.textViewTitle);
            description = v.findViewById(R.id.textViewDescription);
            button = v.findViewById(R.id.buttonView);
            imageView = v.findViewById(R.id.imageViewItem);
            progressBar = v.findViewById(R.id.progressBar);
            cardView = v.findViewById(R.id.cardView);
        }

        /**
         * Устанавливаем значение для элемента списка
         *
         * @param context         Contenxt
         * @param fragmentCustom  фрагмент с которого происходит открытие
         * @param elementList     данные для элемента
         * @param holder          адаптер ссылки
         */
        public static void setHolder(final Context context, final FragmentAbstract fragmentCustom,
                                     final ElementList elementList, ViewHolder holder) {

            // The same listener is attached to the button and to the whole card, so tapping either
            // one runs the same action.
            final View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the first non-empty link runs, checked in the order URL, fragment,
                    // download, activity. An item with both a URL and a fragment opens only the
                    // URL, and an item with every link empty ignores the tap. Any exception, such
                    // as ClassNotFoundException for an unknown activity name, is reported to
                    // Firebase Crash instead of propagating.
                    try {
                        if (!elementList.getLinkUrl().isEmpty()) {
                            fragmentCustom.initOpenUrl(elementList.getLinkUrl(), elementList.isAds());
                        } else if (!elementList.getLinkFragment().isEmpty()) {
                            fragmentCustom.openFragment(elementList.getLinkFragment());
                        } else if (!elementList.getLinkDownload().isEmpty()) {
                            // A new download task is built on every tap and receives this element
                            // as well as the download URL.
                            new FileManager.DownloadFileAsync(context, elementList).execute(elementList.getLinkDownload());
                        } else if (!elementList.getLinkActivity().isEmpty()) {
                            // The stored string must be a fully qualified class name, since
                            // Class.forName resolves it by that name.
                            Helper.openActivity(context, Class.forName(elementList.getLinkActivity()));
                        }
                    } catch (Exception e) {
                        FirebaseCrash.report(e);
                    }
                }
            };

            holder.title.setText(elementList.getTextTitle());
            holder.description.setText(Helper.onVerificationString(elementList.getTextDescription()));
            holder.button.setOnClickListener(onClickListener);

            Helper.setBackgroundButton(holder.button);

            ImageLoader.getInstance().displayImage(elementList.getLinkPreviewImage(), holder.imageView,
                    Helper.getSimpleImageLoadingListener(holder.progressBar));
            // Set visible on every bind, so a reused row does not keep a visibility state set
            // earlier.
            holder.imageView.setVisibility(View.VISIBLE);
            holder.cardView.setOnClickListener(onClickListener);

            // Full span applies only when the fragment uses more than one column and the element
            // asks for match parent. For example, with 2 columns and list_is_match_parent true,
            // this card covers both columns. The cast assumes StaggeredGridLayoutManager params;
            // any other params cause a ClassCastException, which is caught and reported.
            try {
                if ((holder.itemView != null && fragmentCustom.getColumnLayoutNumber() > 1)
                        && (elementList.isMatchParent())) {
                    StaggeredGridLayoutManager.LayoutParams layoutParams =
                            (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                    layoutParams.setFullSpan(true);
                }
            } catch (Exception e) {
                FirebaseCrash.report(e);
            }
        }
    }
}
