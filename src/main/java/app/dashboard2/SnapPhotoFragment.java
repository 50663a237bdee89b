/*
 * Shows intruder photos from one of three sources chosen by the card_holder argument. The screen
 * has a main photo frame that toggles between a cropped preview and a full-aspect detail view, a
 * grid of thumbnails, and text naming the app and the capture time. loadPhotos fills the list from
 * the photo manager. selectedIndex is shared by the main view, the adapter's highlight and the
 * delete action. Deleting goes through the access gate, then the list is reloaded and either the
 * view is refreshed or the source's notifications are cancelled and the parent card removes
 * itself.
 */
package app.dashboard2;

import android.content.Context;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.attrs.AppServices;
import app.cards3.SnapPhotoCardFragment;

import antitheft.CompletionCallback;
import antitheft.ModuleAccessGate;

import com.bd.android.shared.BDUtils;
import com.lantavia.applock.sdk.sphoto.IntruderPhoto;
import com.lantavia.applock.sdk.sphoto.PhotoManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.chilisecurity.security.R;

import common.Preconditions;

import org.greenrobot.eventbus.EventBus;

import events.ThumbnailSelectedEvent;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

public class SnapPhotoFragment extends Fragment {
    // 1 = recent photos card, 2 = device photos, 3 = app lock photos
    private int cardHolder;
    /**
     * True on phones for the device and app-lock sources; it hides the main frame at first and
     * keeps the grid visible even for one photo.
     */
    private boolean singleImage;
    private ThumbnailAdapter thumbnailAdapter;
    private ImageView mainPhoto;
    private ImageView mainPhotoDetail;
    private FrameLayout photoFrame;
    private ImageView deleteIcon;
    private GridView thumbnailsGrid;
    private TextView appInfoText;
    private TextView timeInfoText;
    /**
     * Replaced on every loadPhotos; the adapter reads this field directly, so it follows the
     * current list.
     */
    private LinkedList<IntruderPhoto> photos;
    private ModuleAccessGate confirmDialog;
    private boolean expanded = false;
    private int selectedIndex = 0;

    /**
     * Returns the height that keeps the EXIF aspect ratio at newWidth. Example: a width of 4000, a
     * length of 3000 and newWidth 300 give 300*3000/4000 = 225. With a 90-degree rotation the
     * result is 300*4000/3000 = 400. It falls back to defaultValue when EXIF cannot be read or
     * either size tag is missing.
     */
    private int computeImageHeight(File file, int newWidth, int defaultValue) {
        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(file.getPath());
        } catch (IOException e) {
            BDUtils.logError("SPHOTO", "Error parsing exif data of image file");
            return defaultValue;
        }
        String h = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
        String w = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
        String orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
        if (h == null || w == null) {
            return defaultValue;
        }

        int height = Integer.parseInt(h);
        int width = Integer.parseInt(w);
        if (orientation != null) {
            int ori = Integer.parseInt(orientation);
            // rotated images have width and height swapped
            if (ori == ExifInterface.ORIENTATION_ROTATE_90 || ori == ExifInterface.ORIENTATION_ROTATE_270) {
                return (int) (newWidth  * (float)width / height);
            }
        }
        return (int) (newWidth  * (float)height / width);
    }

    private void hideMainFrame() {
        photoFrame.setVisibility(View.GONE);
        // The grid becomes the top element, so it gets 8dp of top padding in place of the frame.
        int px = dpToPx(8);
        thumbnailsGrid.setPadding(0, px, 0, 0);
    }

    /**
     * Expects photos to hold an entry at selectedIndex. Expanded mode shows the uncropped detail
     * view, sized to the fixed width and its computed height, with the dimension height as
     * fallback. Collapsed mode shows a center-cropped preview in the fixed frame.
     */
    private void updateMainPhoto() {
        int width = (int) getResources().getDimension(R.dimen.sphoto_main_image_width);
        int height = (int) getResources().getDimension(R.dimen.sphoto_main_image_height);

        File file = photos.get(selectedIndex).getFile();
        if (expanded) {
            mainPhoto.setVisibility(View.GONE);
            mainPhotoDetail.setVisibility(View.VISIBLE);
            mainPhotoDetail.setLayoutParams(new FrameLayout.LayoutParams(width, computeImageHeight(file, width, height)));
            Glide.with(this).load(file).into(mainPhotoDetail);
        } else {
            mainPhoto.setVisibility(View.VISIBLE);
            mainPhotoDetail.setVisibility(View.GONE);
            RequestBuilder builder = Glide.with(this).load(file).centerCrop();
            builder.into(mainPhoto);
        }
    }

    public static SnapPhotoFragment newInstance(int cardHolder) {
        SnapPhotoFragment fragment = new SnapPhotoFragment();
        Bundle args = new Bundle();
        args.putInt("card_holder", cardHolder);
        fragment.setArguments(args);
        return fragment;
    }

    private void showMainFrame() {
        photoFrame.setVisibility(View.VISIBLE);
        thumbnailsGrid.setPadding(0, 0, 0, 0);
    }

    void refreshContent() {
        // The texts describe the first photo, which matches selectedIndex right after loadPhotos
        // resets it to 0.
        if (!photos.isEmpty()) {
            String appPackageName = photos.get(0).getAppName();
            if (appPackageName != null) {
                appInfoText.setText(String.format(getString(R.string.sp_someone_tried), appPackageName));
            } else {
                appInfoText.setText(getString(R.string.sp_someone_tried_device));
            }

            timeInfoText.setText(String.format(getString(R.string.sp_picture), photos.get(0).getRelativeTime(getActivity())));
        }

        // Each refresh starts collapsed, and the frame listener toggles between the two main-photo
        // modes.
        expanded = false;
        updateMainPhoto();
        photoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                updateMainPhoto();
            }
        });

        if (photos.size() == 1 && singleImage) {
            thumbnailsGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        }

        // The column count equals the photo count, so every thumbnail sits in one row. When the
        // grid is not needed but an adapter exists from an earlier refresh (for example after a
        // delete leaves one photo), only the columns and the adapter are updated.
        if (photos.size() > 1 || singleImage) {
            thumbnailsGrid.setVisibility(View.VISIBLE);
            thumbnailsGrid.setNumColumns(photos.size());
            thumbnailAdapter = new ThumbnailAdapter(getActivity());
            thumbnailsGrid.setAdapter(thumbnailAdapter);
            thumbnailsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap brings back the main frame, which single-image mode hides at first.
                    showMainFrame();

                    String appPackageName = photos.get(position).getAppName();
                    if (appPackageName != null) {
                        appInfoText.setText(String.format(getString(R.string.sp_someone_tried), appPackageName));
                    } else {
                        appInfoText.setText(getString(R.string.sp_someone_tried_device));
                    }

                    timeInfoText.setText(String.format(getString(R.string.sp_picture), photos.get(position).getRelativeTime(getActivity())));

                    selectedIndex = position;
                    updateMainPhoto();
                    EventBus.getDefault().post(new ThumbnailSelectedEvent());
                    // Redraws the thumbnails so the highlight moves to the new selectedIndex.
                    thumbnailAdapter.notifyDataSetChanged();
                }
            });
        } else if (thumbnailAdapter != null) {
            thumbnailsGrid.setNumColumns(photos.size());
            thumbnailAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            cardHolder = args.getInt("card_holder", -1);
        }

        confirmDialog = new ModuleAccessGate(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.snapphoto_content, container, false);

        loadPhotos();
        boolean tablet = BDUtils.isTablet(view.getContext());
        // Example: cardHolder 2 on a phone gives singleImage true, and on a tablet false. The
        // recent-photos card never uses single-image mode.
        switch (cardHolder) {
            case 1:
                singleImage = false;
                break;
            case 2:
            case 3:
                singleImage = !tablet;
        }

        photoFrame = (FrameLayout) view.findViewById(R.id.main_photo_frame);
        mainPhoto = (ImageView) view.findViewById(R.id.main_photo);
        mainPhotoDetail = (ImageView) view.findViewById(R.id.main_photo_detail);
        deleteIcon = (ImageView) view.findViewById(R.id.main_photo_delete_icon);

        if (cardHolder == 1) {
            deleteIcon.setVisibility(View.GONE);
        } else {
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.onResult(true, new CompletionCallback() {
                        @Override
                        public void onComplete() {
                            IntruderPhoto photo = photos.get(selectedIndex);
                            final File file = photo.getFile();
                            // A failed delete of an existing file stops here with the list
                            // untouched; a file already missing is still removed from the manager.
                            if (file.exists() && !file.delete()) {
                                return;
                            }

                            PhotoManager.getInstance().removePhoto(photo);
                            // Reloading resets selectedIndex to 0, so the refreshed view starts
                            // from the first remaining photo.
                            loadPhotos();

                            if (!photos.isEmpty()) {
                                refreshContent();
                            } else {
                                // With no photos left, the notification tied to the source is
                                // cancelled, and both of them for the recent card.
                                switch (cardHolder) {
                                    case 2:
                                        Preconditions.cancelNotification(1602, requireContext());
                                        break;
                                    case 3:
                                        Preconditions.cancelNotification(1400, requireContext());
                                        break;
                                    case 1:
                                        Preconditions.cancelNotification(1602, requireContext());
                                        Preconditions.cancelNotification(1400, requireContext());
                                        break;
                                }
                                // The parent is expected to be the photo card, which removes
                                // itself once nothing is left to show.
                                SnapPhotoCardFragment fragment = (SnapPhotoCardFragment) getParentFragment();
                                if (fragment != null) {
                                    fragment.removeSelf();
                                }
                            }
                        }
                    }, 2048);
                }
            });
        }

        thumbnailsGrid = (GridView) view.findViewById(R.id.thumbnails_gridview);
        appInfoText = (TextView) view.findViewById(R.id.app_info_text);
        timeInfoText = (TextView) view.findViewById(R.id.time_info_text);

        if (singleImage) {
            hideMainFrame();
        }

        refreshContent();
        return view;
    }

    /**
     * Clears the previous list before swapping in the manager's list for the current source.
     */
    void loadPhotos() {
        if (photos != null) {
            photos.clear();
        }
        selectedIndex = 0;

        PhotoManager manager = AppServices.getPhotoManager();
        switch (cardHolder) {
            case 1:
                photos = manager.getRecentPhotos();
                break;
            case 2:
                photos = manager.getPhotos(PhotoManager.PhotoSource.DEVICE);
                break;
            case 3:
                photos = manager.getPhotos(PhotoManager.PhotoSource.APPLOCK);
                break;
        }
    }

    /**
     * getItem and getItemId return placeholders because the click handler and getView index photos
     * by position directly.
     */
    private class ThumbnailAdapter extends BaseAdapter {

        private Context context;

        ThumbnailAdapter(Context context) {
            this.context = context;
        }
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout layout;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layout = (FrameLayout) inflater.inflate(R.layout.snapphoto_thumbnail, parent, false);
            } else {
                layout = (FrameLayout) convertView;
            }

            // The selected state is set on every bind because recycled views may carry the state
            // of another position.
            if (position == selectedIndex) {
                layout.findViewById(R.id.thumbnail_frame).setSelected(true);
            } else {
                layout.findViewById(R.id.thumbnail_frame).setSelected(false);
            }
            ImageView imageView = (ImageView) layout.findViewById(R.id.thumbnail_image);
            RequestBuilder builder = Glide.with(SnapPhotoFragment.this).load(photos.get(position).getFile()).centerCrop();
            builder.into(imageView);

            return layout;
        }
    }

    /**
     * Rounds to the nearest pixel. Example: 3dp at density 2.625 gives 7.875 + 0.5 = 8.375, which
     * truncates to 8.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) ((float)dp * density + 0.5f);
    }
}
