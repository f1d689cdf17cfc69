/*
 * Drives a RecyclerView of file and folder rows, with native ad rows mixed into the same list,
 * drawn in either a list or a grid layout. The layout choice is recomputed each time a holder is
 * created, and the holder's constructor reads it to decide which child views to look up. bindItem
 * fills each row: ad rows get an ad from the shared ad list, and file rows get a Glide-loaded icon
 * or thumbnail, size and date text, and selection marks. Clicks and long clicks move a small
 * selection state machine (NONE, WAIT, PROCESS) and report to an OnItemActionListener. The file
 * list itself is shared state, and selection lives on each FileItem's isSelected flag.
 */
package com.dallavan.filemanagerv2.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.core.AdManager;
import com.dallavan.filemanagerv2.activities.FileActivity;
import com.dallavan.filemanagerv2.models.FileItem;
import com.dallavan.filemanagerv2.utils.DateFormatter;
import com.dallavan.filemanagerv2.utils.FileUtils;
import com.dallavan.filemanagerv2.utils.LogUtils;
import com.dallavan.filemanagerv2.utils.PrefUtils;
import com.dallavan.filemanagerv2.utils.StorageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.toryerp.filemanager.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holders are always FileViewHolder or its AdViewHolder subclass, so onBindViewHolder can cast
 * without checking.
 */
public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "FileListAdapter";
    /**
     * Stays null until setListener is called; onSelectionStarted and onIconClick are only sent
     * when it is set.
     */
    private OnItemActionListener listener = null;
    /**
     * NONE until a long click or selectItem moves it to WAIT; PROCESS is only entered through
     * setSelectionState.
     */
    private SelectionState selectionState = SelectionState.NONE;
    /**
     * Replaced by the stored preference in checkListMode unless pick mode or select-disabled
     * forces the list layout.
     */
    private ViewMode viewMode = ViewMode.LIST;
    /**
     * Holds file rows and ad rows together; ad rows are marked by isAd and are left out by
     * getSelectedFiles and getFileItems.
     */
    private ArrayList<FileItem> files = new ArrayList<>();
    /**
     * Recomputed in createFileViewHolder and setViewMode; FileViewHolder's constructor reads it to
     * choose which views to find.
     */
    private boolean isListLayout = true;
    private boolean hideMoreOptions = false;
    private boolean isPickMode = false;
    private boolean isSelectDisabled = false;
    private boolean isSelectionMode = false;
    /**
     * Starts at 16; isShareMode treats 17 and 18, here or on the activity, as share mode.
     */
    private int actionCode = 16;
    private Context context;
    /**
     * Taken once from AdManager in the constructor; ad rows cycle through it by position.
     */
    private List<UnifiedNativeAd> nativeAds;
    /**
     * Each option set supplies a placeholder and error drawable and a 300 px override, which a
     * request can replace with a later override call.
     */
    private RequestOptions imageOptions;
    private RequestOptions audioOptions;
    private RequestOptions pdfOptions;
    public static final int TYPE_FILE = 0;
    /**
     * Equal to TYPE_NATIVE_AD, so the view type that getItemViewType returns for ad rows matches
     * the native-ad checks in createFileViewHolder and bindItem.
     */
    public static final int TYPE_AD = 1;
    public static final int TYPE_NATIVE_AD = 1;
    public static final int TYPE_FOLDER = 3;
    /**
     * Used for files that have thumbnails; other icons load at THUMB_LARGE_SIZE.
     */
    private static final int THUMB_SMALL_SIZE = 200;
    private static final int THUMB_LARGE_SIZE = 300;
    private FileActivity activity;
    /**
     * -1 means no shortcut; 3, 4 and 5 count as shortcut mode, and 0 or 2 hide nameView in the
     * grid.
     */
    private int shortcutType = -1;
    /**
     * Elapsed-realtime time of the last accepted click, used by onItemClick to drop taps that come
     * less than 300 ms later.
     */
    private long lastClickTime = 0;
    int counter = 0;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Delegates so that layout choice and holder type are decided in one place.
        return createFileViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FileViewHolder) holder, position);
    }

    /**
     * The list passed in is kept as the adapter's own list, not copied, so later updateFiles calls
     * change the caller's list too.
     */
    public FileListAdapter(Context context, ArrayList<FileItem> files, boolean isPickMode) {
        this.isPickMode = isPickMode;
        this.context = context;
        this.files = files;
        // The three request option sets are built once here and reused for every bind.
        nativeAds = AdManager.getInstance().getNativeAds();
        imageOptions = new RequestOptions()
                .placeholder(R.drawable.ic_img_def)
                .error(R.drawable.ic_img_def)
                .override(THUMB_LARGE_SIZE, THUMB_LARGE_SIZE);
        audioOptions = new RequestOptions()
                .placeholder(R.drawable.ic_btn_audio_2)
                .error(R.drawable.ic_btn_audio_2)
                .override(THUMB_LARGE_SIZE, THUMB_LARGE_SIZE);
        pdfOptions = new RequestOptions()
                .placeholder(R.drawable.ic_btn_pdf_2)
                .error(R.drawable.ic_btn_pdf_2)
                .override(THUMB_LARGE_SIZE, THUMB_LARGE_SIZE);
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    public void setSelectionMode(boolean selectionMode) {
        isSelectionMode = selectionMode;
    }

    public void setActivity(FileActivity activity) {
        this.activity = activity;
    }

    public void setHideMoreOptions(boolean hideMoreOptions) {
        this.hideMoreOptions = hideMoreOptions;
        notifyDataSetChanged();
    }

    /**
     * Returns this so the setters can be chained; unlike setHideMoreOptions it does not refresh
     * rows, so it takes effect on the next bind.
     */
    public FileListAdapter setShortcutType(int shortcutType) {
        this.shortcutType = shortcutType;
        return this;
    }

    public FileListAdapter setSelectDisabled(boolean selectDisabled) {
        isSelectDisabled = selectDisabled;
        return this;
    }

    /**
     * The new items are copied into the existing list object rather than replacing it. If newFiles
     * is that same list object, clear() empties it before addAll runs, and the adapter ends up
     * with no items.
     */
    public void updateFiles(ArrayList<FileItem> newFiles) {
        LogUtils.log("sizeeeeeeeee:  " + newFiles.size());
        files.clear();
        files.addAll(newFiles);
        notifyDataSetChanged();
    }

    private boolean isShortcutMode() {
        // Shortcut types 3, 4 and 5 change the grid ad layout and size grid ad rows to a third of
        // the screen width.
        return shortcutType == 5 || shortcutType == 3 || shortcutType == 4;
    }

    @NonNull
    public FileViewHolder createFileViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Must run before any holder is built, because the FileViewHolder constructor reads
        // isListLayout to pick moreView or the highlight and play views.
        isListLayout = checkListMode();
        if (viewType == TYPE_NATIVE_AD) {
            if (isListLayout) {
                View parent = inflater.inflate(R.layout.item_file_list_ad, viewGroup, false);
                return new AdViewHolder(parent);
            } else {
                // Grid ad rows in shortcut mode use item_file_grid_not_social_media; all other
                // grid ad rows use item_file_grid_ad.
                if (isShortcutMode()) {
                    View parent = inflater.inflate(R.layout.item_file_grid_not_social_media, viewGroup, false);
                    return new AdViewHolder(parent);
                } else {
                    View parent = inflater.inflate(R.layout.item_file_grid_ad, viewGroup, false);
                    return new AdViewHolder(parent);
                }

            }
        } else {
            if (isListLayout) {
                View parent = inflater.inflate(R.layout.item_file_list, viewGroup, false);
                return new FileViewHolder(parent);
            } else {
                View parent = inflater.inflate(R.layout.item_file_grid, viewGroup, false);
                return new FileViewHolder(parent);
            }
        }

    }

    private boolean checkListMode() {
        // Pick mode and select-disabled always force the list layout, whatever the preference
        // says.
        if (isPickMode || isSelectDisabled) return true;
        // The stored int is used as an enum ordinal: the default 1 gives GRID, and 0 gives LIST.
        int state = PrefUtils.getInstance().getInt(PrefUtils.PREFERENCE_VIEW_MODE, 1);
        viewMode = ViewMode.values()[state];
        return viewMode == ViewMode.LIST;
    }

    private void bindAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // bindItem hides the ad view just before calling here, so this shows it again once it is
        // filled.
        adView.setVisibility(View.VISIBLE);
        // Set the media view.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        // The media view is optional; layouts without ad_media still bind the headline, button,
        // icon and rating.
        if (mediaView != null) {
            adView.setMediaView(mediaView);
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();
        // INVISIBLE rather than GONE keeps the icon's space, so the ad row does not shift when an
        // ad has no icon.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Only one of the rating and the advertiser is shown: with no rating the advertiser shows
        // when present, and with a rating the advertiser is hidden.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView())
                        .setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            adView.getAdvertiserView().setVisibility(View.GONE);
        }
        // Links the ad to the view after every asset view has been assigned and filled.
        adView.setNativeAd(nativeAd);
    }

    public Drawable loadApkIcon(String apkPath) {
        PackageManager pm = context.getPackageManager();
        // Returns null for a file that cannot be read as a package archive, and the caller then
        // falls back to loading the path with Glide.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);

        if (packageInfo == null) {
            return null;
        }

        // Pointing both source paths at the archive lets loadIcon read the icon from the archive
        // file.
        packageInfo.applicationInfo.sourceDir = apkPath;
        packageInfo.applicationInfo.publicSourceDir = apkPath;
        return packageInfo.applicationInfo.loadIcon(pm);
    }

    public void setItemHeight(FileViewHolder holder) {
        // With a screen 1080 px wide, the row height becomes 1080 / 3 = 360 px.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context)
                .getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int heightRatio = width / 3;
        holder.itemView.getLayoutParams().height = heightRatio;
    }

    public void setItemSize(FileViewHolder holder, boolean fullWAndH) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context)
                .getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int wAndH;
        // With a 1080 px screen, full size is 1080 / 3 = 360 px, and the reduced size is 360 - 180
        // = 180 px; APK icons in the grid use the reduced size.
        if (fullWAndH) {
            wAndH = (width / 3);
        } else {
            wAndH = (width / 3) - (width / 3) / 2;
        }
        holder.iconView.getLayoutParams().width = wAndH;
        holder.iconView.getLayoutParams().height = wAndH;
    }

    public void bindItem(final FileViewHolder holder, int position) {
        // The item is read before the view type so that the click listeners at the end can capture
        // it.
        FileItem file = files.get(position);
        int viewType = getItemViewType(position);

        // Ad rows are filled only when at least one ad is loaded; otherwise the branch below
        // collapses them.
        if (viewType == TYPE_NATIVE_AD && !nativeAds.isEmpty()) {
            LogUtils.log(TAG, " native visible");
            AdViewHolder adHolder = (AdViewHolder) holder;
            if (adHolder.adLayout != null) {
                adHolder.adLayout.setVisibility(View.VISIBLE);
            }
            // Hidden first so a recycled holder shows nothing stale; bindAdView makes it visible
            // again.
            adHolder.adView.setVisibility(View.GONE);
            // Ads repeat by position: with 3 ads, position 7 uses index 7 % 3 = 1.
            UnifiedNativeAd nativeAd = nativeAds.get(position % nativeAds.size());
            bindAdView(nativeAd, adHolder.adView);

            if (isShortcutMode() && !isListLayout()) {
                setItemHeight(holder);
            }
        } else if (viewType == TYPE_NATIVE_AD) {
            LogUtils.log(TAG, " native gone");
            AdViewHolder adHolder = (AdViewHolder) holder;
            if (adHolder.adLayout != null) {
                adHolder.adLayout.setVisibility(View.GONE);
            }
            adHolder.adView.setVisibility(View.GONE);
        } else {
            boolean isFolder = file.isFolder();
            if (!file.isAd()) {
                if (isFolder) {
                    // The SD card badge is never shown for folders.
                    holder.sdCardView.setVisibility(View.GONE);
                    // Set image
                    Glide.with(context).load(R.drawable.ic_btn_copy_folder).into(holder.iconView);
                    // Set first text color
                    holder.nameView.setTextColor(Color.BLACK);
                    // Set second text color
                    if (!isListLayout()) {
                        // Grid holders are recycled, so the dark text and hidden highlight and
                        // play views undo what an image or video row may have set.
                        holder.describeView.setTextColor(Color.BLACK);
                        holder.highlightView.setVisibility(View.GONE);
                        holder.playView.setVisibility(View.GONE);
                    }
                } else {
                    // Set sd card
                    holder.sdCardView.setVisibility(!isPickMode && file.isRemovable() && !isSelectDisabled
                            ? View.VISIBLE
                            : View.GONE);
                    // Set highlight sd card
                    holder.sdCardView.setImageResource(!isListLayout() && StorageUtils.isImageOrVideo(file.getFileType())
                            ? R.drawable.ic_sd_card_white : R.drawable.ic_sd_card);

                    // Set image
                    if (StorageUtils.hasFileThumbnail(file.getFileType())) {
                        // Type 0: apk file, shown with its own icon when it can be read
                        if (file.getFileType() == StorageUtils.TYPE_APK) {
                            // When the APK's icon cannot be read, the path is passed to Glide, and
                            // imageOptions supplies the error drawable if that fails.
                            Drawable apkIcon = loadApkIcon(file.getPath());
                            if (apkIcon == null) {
                                Glide.with(context).load(file.getPath()).apply(imageOptions).into(holder.iconView);
                            } else {
                                if (!isListLayout()) {
                                    LogUtils.log("xxx dsff    " + position + "___" + file.getPath() );
                                    Glide.with(context).load(apkIcon).apply(imageOptions).into(holder.iconView);
                                    // Grid APK rows get their own background and a half-sized
                                    // icon, unlike other grid rows, which use the full third-width
                                    // size.
                                    holder.bgView.setBackground(context.getResources().getDrawable(R.drawable.bg_apk_grid));
                                    setItemSize(holder, false);
                                } else
                                    Glide.with(context).load(apkIcon).apply(imageOptions).into(holder.iconView);
                            }
                        } else {
                            if (!isListLayout()) {
                                setItemSize(holder, true);
                            }
                            // The listener restyles grid image and video rows after loading: dark
                            // text and a hidden overlay on failure, light text and a visible
                            // overlay when the image is ready.
                            Glide.with(context).load(file.getPath())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean isFirstResource) {
                                            if (!isListLayout() && StorageUtils.isImageOrVideo(file.getFileType())) {
                                                // Set text color
                                                holder.describeView.setTextColor(Color.BLACK);
                                                // Highlight for sd card
                                                holder.sdCardView.setImageResource(R.drawable.ic_sd_card);
                                                if (holder.playView != null) holder.playView.setVisibility(View.GONE);
                                                if (holder.highlightView != null) {
                                                    holder.highlightView.setVisibility(View.GONE);
                                                }
                                            }
                                            // Returning false in both callbacks lets Glide still
                                            // place the result or error drawable into the target.
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            if (!isListLayout() && StorageUtils.isImageOrVideo(file.getFileType())) {
                                                // Set text color
                                                holder.describeView.setTextColor(Color.WHITE);
                                                // Highlight for sd card
                                                holder.sdCardView.setImageResource(R.drawable.ic_sd_card_white);
                                                if (holder.playView != null) holder.playView.setVisibility(View.VISIBLE);
                                                if (holder.highlightView != null) {
                                                    holder.highlightView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            return false;
                                        }
                                    })
                                    .apply(imageOptions)
                                    .signature(new MediaStoreSignature("/*", file.getTime(), 0))
                                    .override(THUMB_SMALL_SIZE, THUMB_SMALL_SIZE)
                                    .into(holder.iconView);

                        }
                    } else {
                        if (!isListLayout()) {
                            setItemSize(holder, true);
                        }

                        // Type 1: audio, shown with its embedded picture
                        if (file.getFileType() == StorageUtils.TYPE_AUDIO) {
                            // getVideoThumbnail runs during the bind and returns the audio file's
                            // embedded picture or a frame, or null if the file cannot be opened.
                            Glide.with(context)
                                    .load(getVideoThumbnail(file.getPath()))
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            if (!isListLayout()) {
                                                // Set first text color
                                                holder.nameView.setTextColor(Color.BLACK);

                                                // Set second text color
                                                holder.describeView.setTextColor(Color.BLACK);

                                                // Highlight for sd card
                                                holder.sdCardView.setImageResource(R.drawable.ic_sd_card);

                                                // Hide highlight
                                                if (holder.highlightView != null) {
                                                    holder.highlightView.setVisibility(View.GONE);
                                                }
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            if (!isListLayout()) {
                                                // Set first text color
                                                holder.nameView.setTextColor(Color.WHITE);

                                                // Set second text color
                                                holder.describeView.setTextColor(Color.WHITE);

                                                // Highlight for sd card
                                                holder.sdCardView.setImageResource(R.drawable.ic_sd_card_white);

                                                // Show highlight
                                                if (holder.highlightView != null) {
                                                    holder.highlightView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            return false;
                                        }
                                    })
                                    .apply(audioOptions).override(THUMB_LARGE_SIZE, THUMB_LARGE_SIZE)
                                    .into(holder.iconView);
                        } else if (StorageUtils.getFileTypeCode(file.getPath(), false) == StorageUtils.TYPE_PDF) {
                            Glide.with(context)
                                    .load(file.getPath())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            if (!isListLayout()) {
                                                // Set first text color
                                                holder.nameView.setTextColor(Color.BLACK);

                                                // Set second text color
                                                holder.describeView.setTextColor(Color.BLACK);

                                                // Highlight for sd card
                                                holder.sdCardView.setImageResource(R.drawable.ic_sd_card);

                                                // Fall back to the pdf icon
                                                holder.iconView.setImageResource(R.drawable.ic_btn_pdf_2);

                                                // Hide highlight
                                                if (holder.highlightView != null) {
                                                    holder.highlightView.setVisibility(View.GONE);
                                                }
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            if (!isListLayout()) {
                                                // Set first text color
                                                holder.nameView.setTextColor(Color.WHITE);

                                                // Set second text color
                                                holder.describeView.setTextColor(Color.WHITE);

                                                // Highlight for sd card
                                                holder.sdCardView.setImageResource(R.drawable.ic_sd_card_white);

                                                // Show highlight
                                                if (holder.highlightView != null) {
                                                    holder.highlightView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            return false;
                                        }
                                    })
                                    .apply(pdfOptions).override(THUMB_LARGE_SIZE, THUMB_LARGE_SIZE)
                                    .into(holder.iconView);

                        } else {
                            // Every other type loads a static icon resource chosen from the path.
                            Glide.with(context)
                                    .load(StorageUtils.getIconResource(file.getPath(), false))
                                    .apply(imageOptions).override(THUMB_LARGE_SIZE, THUMB_LARGE_SIZE)
                                    .into(holder.iconView);
                        }
                    }

                    // These colors and overlays are set when the bind runs, and the request
                    // listeners above set them again when their load ends.
                    if (!isListLayout()) {
                        // Set first text color
                        if (StorageUtils.isImageOrVideo(file.getFileType())) {
                            holder.nameView.setTextColor(Color.WHITE);
                            holder.describeView.setTextColor(Color.WHITE);
                        } else {
                            holder.nameView.setTextColor(Color.BLACK);
                            holder.describeView.setTextColor(Color.BLACK);
                        }
                        // Show play video layout
                        holder.playView.setVisibility(file.getFileType() == StorageUtils.TYPE_VIDEO ? View.VISIBLE : View.GONE);
                        holder.highlightView.setVisibility(StorageUtils.isImageOrVideo(file.getFileType()) ? View.VISIBLE : View.GONE);
                    }
                }

                String sizeString = null;
                if (isFolder) {
                    File folder = new File(file.getPath());
                    // A folder that cannot be listed returns null here and is counted as 0 items.
                    File[] children = FileUtils.listFiles(folder);
                    int count = 0;
                    if (children != null) {
                        count = children.length;
                    }

                    sizeString = FileUtils.formatItemCount(context, count);
                } else {
                    // Files show their byte size in a readable unit, such as 2048 bytes as about 2
                    // kB.
                    sizeString = Formatter.formatFileSize(context, file.getSize());

                }
                // The size text is stored on the item and written into nameView.
                file.setSizeText(sizeString);
                holder.nameView.setText(file.getSizeText());

                // Only the list branch sets the item's date; the grid branch shows whatever date
                // string the item already holds.
                if (isListLayout) {
                    // Set date description
                    file.setDate(DateFormatter.format(
                            file.getTime(),
                            "MM dd, yyyy hh:mm a"));
                    // In selection mode the date is left out and only the description is shown.
                    String description = isSelectionMode
                            ? file.getDescription()
                            : file.getDate() + " | " + file.getDescription();
                    holder.describeView.setText(description);
                    holder.moreView.setVisibility(!isPickMode && !isSelectDisabled && !hideMoreOptions ? View.VISIBLE : View.GONE);
                    // The lambda keeps the position from this bind; later notify calls rebind
                    // rows, which refreshes it.
                    holder.moreView.setOnClickListener(v -> onMoreClick(position, file, holder, v));
                } else {
                    holder.describeView.setText(file.getDate());
                }

                if (!isListLayout) {
                    LogUtils.log("xxx shortCut:   " + shortcutType);
                    // In the grid, shortcut types 0 and 2 hide nameView; any other value,
                    // including -1, shows it.
                    holder.nameView.setVisibility(shortcutType != 0 && shortcutType != 2 ? View.VISIBLE : View.GONE);
                }

                boolean selected = file.isSelected;

                // WAIT shows a check or empty circle from each item's flag, while NONE and PROCESS
                // hide the mark.
                switch (selectionState) {
                    case WAIT:
                        if (isListLayout) {
                            holder.moreView.setVisibility(View.GONE);
                        }
                        holder.checkingView.setVisibility(View.VISIBLE);
                        if (selected)
                            holder.checkingView.setImageResource(R.drawable.ic_checked);
                        else {
                            holder.checkingView.setImageResource(R.drawable.ic_ellipse_58);
                        }
                        break;
                    case NONE:
                    case PROCESS:
                        holder.checkingView.setVisibility(View.GONE);
                        // Leaving selection mode brings the more button back only when it is
                        // allowed, as in the visibility test above.
                        if (isListLayout && !isPickMode && !isSelectDisabled && !hideMoreOptions) {
                            holder.moreView.setVisibility(View.VISIBLE);
                        }
                        break;
                }

                // Selection mode always hides the more button, overriding the switch above. Only
                // list layouts have one.
                if (isSelectionMode && isListLayout) {
                    holder.moreView.setVisibility(View.GONE);
                }
            }

            // Add click listener
            holder.parentView.setOnClickListener(view -> {
                onItemClick(position, file, holder, view);
            });

            // Long press is registered only when selection is enabled.
            if (!isSelectDisabled) {
                holder.parentView.setOnLongClickListener(view -> {
                    return onItemLongClick(position, file, holder, view);
                });
            }
        }
    }

    private void onMoreClick(int position, FileItem item, FileViewHolder holder, View v) {
        // Passes moreView as the anchor view for the listener.
        listener.onMoreClick(position, item, holder.moreView);
    }

    private void onItemClick(int position, FileItem item, FileViewHolder holder, View view) {
        // Mis-clicking prevention, using threshold of 300 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // In selection mode a tap is only forwarded as an icon click and never toggles.
        if (isSelectionMode) {
            onIconClick(position, item, holder.iconView);
        } else {
            // Share mode forwards taps without toggling selection.
            if (!isShareMode()) {
                switch (selectionState) {
                    case WAIT:
                        toggleSelection(position, item);
                        break;
                }
            }
            // Outside selection mode the listener still gets the icon click, including just after
            // a toggle in WAIT.
            onIconClick(position, item, holder.iconView);
        }
    }

    private boolean onItemLongClick(int position, FileItem item, FileViewHolder holder, View view) {
        LogUtils.log(TAG, "onLongClick");
        // Selection mode and share mode treat a long press as a tap on the icon.
        if (isSelectionMode) {
            onIconClick(position, item, holder.iconView);
            return true;
        }

        if (isShareMode()) {
            onIconClick(position, item, holder.iconView);
            return true;
        }

        LogUtils.log(TAG, "onLongClick 1111");

        // Reset all selected if current state is process
        if (selectionState == SelectionState.PROCESS) {
            setAllSelected(false);
        }

        // Toggled before the state switch, so the first long press both marks the item and starts
        // selection.
        toggleSelection(position, item);

        switch (selectionState) {
            case NONE:
            case PROCESS:
                // NONE and PROCESS move to WAIT, tell the listener, and redraw every row so the
                // check marks appear.
                selectionState = SelectionState.WAIT;
                if (listener != null) {
                    listener.onSelectionStarted(position, item);
                }

                // Update ui
                notifyDataSetChanged();
                break;
            case WAIT:
                // In WAIT the long press toggles the item and also forwards an icon click.
                onIconClick(position, item, holder.iconView);
                break;
        }

        // Returning true consumes the long press.
        return true;
    }

    @RequiresApi(api = 10)
    public static Bitmap getVideoThumbnail(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            // A failure here releases the retriever and returns null before any picture is read.
            retriever.setDataSource(videoPath);
            LogUtils.log("xxx duration: "
                    + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    + "___" + videoPath);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            releaseRetriever(retriever);
            return null;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            releaseRetriever(retriever);
            return null;
        }

        // Embedded art is preferred, for example an audio file's cover, and getFrameAtTime is used
        // only when there is none.
        byte[] art = retriever.getEmbeddedPicture();
        if (art != null) {
            bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
        } else {
            bitmap = retriever.getFrameAtTime();
        }
        releaseRetriever(retriever);
        return bitmap;
    }

    /**
     * Accepts null for a retriever that was never created, and prints rather than rethrows an
     * IOException from release.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            if (retriever != null) {
                retriever.release();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works like a long press without the PROCESS reset or the icon-click forwarding: it toggles
     * the item and, from NONE or PROCESS, enters WAIT.
     */
    public void selectItem(int position, FileItem file) {
        toggleSelection(position, file);

        switch (selectionState) {
            case NONE:
            case PROCESS:
                selectionState = SelectionState.WAIT;
                if (listener != null) {
                    listener.onSelectionStarted(position, file);
                }

                // Update ui
                notifyDataSetChanged();
                break;
        }
    }

    public boolean isShareMode() {
        // Either the activity's code or this adapter's own code being 17 or 18 counts; a null
        // activity falls back to the adapter's code.
        return (activity != null && activity.actionCode == 17)
                || (activity != null && activity.actionCode == 18)
                || actionCode == 17
                || actionCode == 18;
    }

    public enum ViewMode {
        /**
         * Ordinals match the stored preference values: LIST is 0 and GRID is 1.
         */
        LIST, GRID
    }

    public enum SelectionState {
        /**
         * WAIT shows check marks and toggles on tap; PROCESS is set from outside, and the next
         * long press clears all selections before starting again.
         */
        NONE, WAIT, PROCESS
    }

    public interface OnItemActionListener {
        public void onSelectionStarted(int position, FileItem item);

        public void onIconClick(int position, FileItem item, ImageView view);

        public void onMoreClick(int position, FileItem item, ImageView view);
    }

    /**
     * Returns this so it can be chained with the other fluent setters.
     */
    public FileListAdapter setListener(OnItemActionListener listener) {
        this.listener = listener;

        return this;
    }

    public FileListAdapter setViewMode(ViewMode viewMode) {
        // The argument can be overwritten right away, since checkListMode reloads viewMode from
        // preferences unless the list layout is forced.
        this.viewMode = viewMode;
        isListLayout = checkListMode();
        return this;
    }

    public ArrayList<FileItem> getSelectedFiles() {
        ArrayList<FileItem> selectedFiles = new ArrayList<FileItem>();

        // Ad rows are skipped even when flagged selected, so the result holds file items only.
        for (FileItem file : files) {
            if (file.isSelected && !file.isAd())
                selectedFiles.add(file);
        }
        LogUtils.log("xxx selectedSize: in adapter: " + selectedFiles.size());
        return selectedFiles;
    }

    public ArrayList<Integer> getSelectedPositions() {
        ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
        // Indices count ad rows too, so they are adapter positions, not indices into getFileItems.
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).isSelected) {
                selectedPositions.add(i);
            }
        }

        return selectedPositions;
    }

    /**
     * Sets every row, ad rows included, and redraws; setAllSelected does the same without
     * redrawing.
     */
    public void selectAll(boolean selected) {
        for (int i = 0; i < files.size(); i++) {
            files.get(i).setSelected(selected);
        }
        notifyDataSetChanged();
    }

    /**
     * Flips the item's own flag and redraws only that row.
     */
    private void toggleSelection(int position, FileItem item) {
        item.isSelected = !item.isSelected;

        notifyItemChanged(position);
    }

    private void onIconClick(int position, FileItem item, ImageView iconView) {
        if (listener != null) {
            listener.onIconClick(position, item, iconView);
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Leaves redrawing to the caller; clearSelection and onItemLongClick rely on a later notify
     * call.
     */
    public void setAllSelected(boolean isSelected) {
        //Set selected for all of item.
        for (FileItem item : files) {
            item.isSelected = isSelected;
        }
    }

    /**
     * Returns the state to NONE, clears every flag and redraws so the check marks disappear.
     */
    public void clearSelection() {
        selectionState = SelectionState.NONE;
        setAllSelected(false);
        notifyDataSetChanged();
    }

    public SelectionState getSelectionState() {
        return selectionState;
    }

    public ArrayList<FileItem> getFileItems() {
        // Returns a new list, so changes to it do not reach the adapter's rows.
        ArrayList<FileItem> list = new ArrayList<>();
        for (FileItem file : files) {
            if (!file.isAd())
                list.add(file);
        }
        return list;
    }

    /**
     * The only place PROCESS can be set; every row is redrawn to match the new state.
     */
    public void setSelectionState(SelectionState selectionState) {
        this.selectionState = selectionState;
        notifyDataSetChanged();
    }

    public boolean isListLayout() {
        return isListLayout;
    }

    /**
     * Extends FileViewHolder so the base constructor still looks up file views; lookups missing
     * from an ad layout return null.
     */
    class AdViewHolder extends FileViewHolder {
        UnifiedNativeAdView adView;
        View adLayout;

        AdViewHolder(View view) {
            super(view);
            // bindItem checks adLayout for null before use, but uses adView directly.
            adView = view.findViewById(R.id.ad_view);
            adLayout = view.findViewById(R.id.layout_ads);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Ad rows get TYPE_AD and everything else TYPE_FILE, folders included.
        FileItem file = files.get(position);
        return file.isAd() ? TYPE_AD : TYPE_FILE;
    }

    /**
     * Child views are looked up once per holder and reused on every rebind.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private ImageView sdCardView;
        private ImageView checkingView;
        private ImageView moreView;
        private TextView nameView;
        private TextView describeView;

        private View parentView;
        private View bgView;
        private ImageView highlightView;
        private ImageView playView;

        public FileViewHolder(View view) {
            super(view);

            bgView = view.findViewById(R.id.view_bg);
            parentView = view.findViewById(R.id.parent_file);
            iconView = view.findViewById(R.id.iv_icon);
            checkingView = view.findViewById(R.id.iv_checking);
            nameView = view.findViewById(R.id.tv_name);
            describeView = view.findViewById(R.id.tv_describe);
            sdCardView = view.findViewById(R.id.iv_sd_card);

            // Depends on isListLayout at construction time: list holders get moreView, while grid
            // holders get the highlight and play views and leave moreView null.
            if (isListLayout)
                moreView = view.findViewById(R.id.iv_more);
            else {
                highlightView = view.findViewById(R.id.iv_high_light);
                playView = view.findViewById(R.id.iv_playvideo);
            }
        }
    }
}
