/*
 * Adds oval resize handles to a DragFieldView and turns touches on the field, its parts and the
 * handles into drags, clicks or size changes inside a ZoomLayout container. Touches that move
 * after a time threshold, or follow a long press, notify the drag controller and start a platform
 * drag unless the field response is embedded; a release without such a move is reported as a
 * click. A handle gesture divides the current raw screen coordinates by the ones at touch-down to
 * get a scale factor, rewrites the field's and holder's layout sizes, and reports through
 * resizeCallback. On release the start sizes are re-read, so the next gesture scales from the new
 * size. DropListener, set on the container, places the dropped field at the drop point and calls
 * resetPressed when the drag ends.
 */
package com.calrenor.sdk.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.calrenor.sdk.ColorIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.listeners.DragEventListener;
import com.calrenor.sdk.listeners.DragListener;
import com.calrenor.sdk.listeners.DragMoveListener;
import com.calrenor.sdk.listeners.ViewClickListener;
import com.calrenor.sdk.views.dragviews.DragContainer;
import com.calrenor.sdk.views.dragviews.DragFieldView;
import com.calrenor.sdk.views.dragviews.QrCodeFieldView;
import com.calrenor.sdk.views.dragviews.ZoomLayout;

import java.io.Serializable;

public class ResizeHandles implements Serializable {

    private final DragContainer container;
    private final Activity activity;

    /**
     * Layout size at the start of a handle gesture; the computed factor multiplies these, and they
     * are re-read from the layout params when the gesture ends.
     */
    private float startWidth;
    private float startHeight;
    /**
     * Holder layout size, captured at construction and re-read after every handle gesture.
     */
    private float startHolderWidth;
    private float startHolderHeight;

    private final DragFieldView dragView;
    /**
     * True for QrCodeFieldView; such fields get a larger minimum size and are kept square while
     * resizing in BOTH mode.
     */
    private final boolean special;
    /**
     * Set once a border or corner touch moves past 200 ms after touch-down, so the following
     * ACTION_UP is not reported as a click.
     */
    boolean moved = false;
    /**
     * Set by onLongPress and cleared by resetPressed; onCornerDrag starts drags on move only while
     * it is set.
     */
    boolean longPressed = false;
    float startX;
    /**
     * Raw screen position where a corner gesture began; the current raw position is divided by it
     * to get the scale factor.
     */
    float[] startRaw = new float[2];
    /**
     * View scale at touch-down; every computed ratio is multiplied by it.
     */
    private float startScaleX = 1;
    private float startScaleY = 1;
    /**
     * Last computed factors, passed to onResize on each move and to onResizeEnd on release.
     */
    private float scaleX = 0;
    private float scaleY = 0;
    /**
     * Read by the handle listeners, not the createHandles argument; while setMode has not been
     * called it is null, so moves resize nothing but still call onResize.
     */
    private ResizeMode mode;
    /**
     * Builds a new oval per handle, filled with handleColor, with a 32 dp intrinsic width and
     * height.
     */
    private Drawable createHandleDrawable() {
        ShapeDrawable oval = new ShapeDrawable(new OvalShape()); // Tạo Oval shape
        oval.getPaint().setColor(ContextCompat.getColor(activity, ColorIds.handleColor));
        oval.setIntrinsicHeight((int) dpToPx( 32)) ;
        oval.setIntrinsicWidth((int) dpToPx( 32));
        return oval;
    }

    private DragEventListener dragController;
    /**
     * Adds 0.5 and truncates to int, so the float result is always a whole pixel count; for 32 dp
     * at density 2.625, 84.0 + 0.5 truncates to 84.
     */
    public float dpToPx(float dp) {
        float density = activity.getResources().getDisplayMetrics().density; // Lấy mật độ màn hình
        return (int) (dp * density + 0.5f); // Làm tròn kết quả
    }
    private ViewClickListener clickCallback;
    private DragMoveListener resizeCallback;
    /**
     * Single-handle lock: a handle takes it on ACTION_DOWN by storing its index tag, and releases
     * it on ACTION_UP or ACTION_CANCEL by setting activeTag back to -1.
     */
    private boolean active = false;
    private int activeTag = -1;

    private boolean isActiveHandle(int tag) {
        // Kiểm tra nếu handle hiện tại có thể phản hồi
        if (activeTag == -1) {
            return true; // Nếu chưa có handle nào hoạt động, cho phép tất cả phản hồi
        }
        return active && tag == activeTag;
    }

    /**
     * Null until createHandles runs; it then holds four handles for BOTH and two for HORIZONTAL,
     * and VERTICAL leaves it unchanged.
     */
    private ImageView[] handles;
    private float minSize;

    /**
     * The start sizes come from the current layout params. For QR fields the minimum grows by a
     * third: 60 becomes 60 + 20 = 80.
     */
    public ResizeHandles(Activity activity, DragFieldView dragView, DragContainer container, int minSize) {
        this.activity = activity;
        this.dragView = dragView;
        this.container = container;
        this.startWidth = dragView.getLayoutParams().width;
        this.startHeight = dragView.getLayoutParams().height;
        this.startHolderWidth = dragView.getHolderView().getLayoutParams().width;
        this.startHolderHeight = dragView.getHolderView().getLayoutParams().height;
        this.minSize = minSize;

        special = dragView instanceof QrCodeFieldView;
        if (special) this.minSize += this.minSize / 3f;
    }

    /**
     * The 200 ms test uses the time since touch-down, so once that has passed every ACTION_MOVE
     * counts as a drag and calls onFieldDragStarted and startDrag again. Returning true on
     * ACTION_DOWN keeps the rest of the gesture coming to this listener.
     */
    private boolean onBorderTouch(View view, MotionEvent event) {
        // Recorded so DropListener can fall back to this field when a drop carries no local state,
        // and can reset it when the drag ends.
        DropListener.lastDragged = this.dragView;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getEventTime() - event.getDownTime() > 200) {
                    moved = true;
                    dragController.onFieldDragStarted(dragView);
                    if (!dragView.getFieldResponse().isEmbedded()) startDrag(view);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    if (clickCallback != null) clickCallback.onViewClicked(view);

                }
                return false; // Ngừng xử lý các thao tác khác
            default:
                return false;
        }
    }

    /**
     * Same flow as onBorderTouch, installed on the views passed to attachCornerTouch rather than
     * on the field itself.
     */
    private boolean onCornerTouch(View view, MotionEvent event) {
        DropListener.lastDragged = this.dragView;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getEventTime() - event.getDownTime() > 200) {
                    moved = true;
                    dragController.onFieldDragStarted(dragView);
                    if (!dragView.getFieldResponse().isEmbedded()) startDrag(view);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    if (clickCallback != null) clickCallback.onViewClicked(view);

                }
                return false; // Ngừng xử lý các thao tác khác
            default:
                return false;
        }
    }

    /**
     * The view's tag is cast to CharSequence, so a tag of any other type throws
     * ClassCastException. The touched view becomes the drag's local state, while the shadow is
     * drawn from the whole field.
     */
    private void startDrag(View view) {
        // Tạo ClipData để chụp dữ liệu
        ClipData.Item item = new ClipData.Item((CharSequence) view.getTag());
        String[] mimeTypes = {"text/plain"};
        ClipData dragData = new ClipData("", mimeTypes, item);
        view.startDrag(dragData, new ResizeShadowBuilder(this.dragView), view, 0);
    }

    /**
     * Blocks the container from intercepting on every event. ACTION_DOWN falls through to return
     * false, which lets the view's own touch handling run; that handling detects the long click
     * that reaches onLongPress. After a long press, moves past 100 ms start a drag.
     */
    private boolean onCornerDrag(View view, MotionEvent event) {
        container.requestDisallowInterceptTouchEvent(true);
        DropListener.lastDragged = this.dragView;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Luôn khởi động drag khi vuốt ngón tay trong trạng thái longClick
                if (longPressed) {
                    // Đảm bảo rằng view đang trong trạng thái longClick
                    if (event.getEventTime() - event.getDownTime() > 100) { // Đảm bảo kéo được phép
                        dragController.onFieldDragStarted(dragView);
                        if (!dragView.getFieldResponse().isEmbedded()) startDrag(view);
                    }
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!longPressed) {
                    if (clickCallback != null) clickCallback.onViewClicked(view);

                }
                return false; // Ngừng xử lý các thao tác khác
            default:
                return false;
        }
        return false;
    }

    /**
     * Starts the drag at once without waiting for a move; returning false reports the long click
     * as not consumed.
     */
    private boolean onLongPress(View view) {
        longPressed = true;
        dragController.onFieldDragStarted(dragView);
        if (!dragView.getFieldResponse().isEmbedded()) startDrag(view);
        return false;
    }

    /**
     * Called from DropListener at ACTION_DRAG_ENDED; it tells the controller that the drag is over
     * and clears longPressed, so onCornerDrag stops starting drags on move.
     */
    public void resetPressed() {
        dragController.onFieldDragEnded(dragView);
        longPressed = false;
    }

    /**
     * Undoes showHandles: handles are hidden if they exist, and the holder is lowered and made
     * fully opaque again.
     */
    public void hideHandles() {
        if (handles != null) {
            for (ImageView handle : handles) {
                handle.setVisibility(View.GONE);
            }
        }

        dragView.getHolderView().setElevation(0);
        dragView.getHolderView().setTranslationZ(0);
        dragView.getHolderView().setAlpha(1);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void attachBorderTouch() {
        // Replaces any touch listener already set on the field.
        dragView.setOnTouchListener((v, event) -> onBorderTouch(v, event));
    }

    @SuppressLint("ClickableViewAccessibility")
    public void attachCornerTouch(View view) {
        if (view != null) {
            view.setOnTouchListener((v, event) -> onCornerTouch(v, event));
        }
    }

    /**
     * A View holds one OnTouchListener, so this replaces a listener that attachCornerTouch set on
     * the same view.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void attachLongPressListeners(View view) {
        if (view != null) {
            view.setOnTouchListener((v, event) -> onCornerDrag(v, event));
            view.setOnLongClickListener(v -> onLongPress(v));
        }
    }

    public void setMode(ResizeMode mode) {
        this.mode = mode;
    }

    public void setResizeCallback(DragMoveListener resizeCallback) {
        this.resizeCallback = resizeCallback;
    }

    public void setDragController(DragEventListener dragController) {
        this.dragController = dragController;
    }

    public void setClickCallback(ViewClickListener clickCallback) {
        this.clickCallback = clickCallback;
    }

    /**
     * Does nothing before createHandles has made the handles. The holder is
     * raised by 4 dp, using the system density, and shown at 70% opacity.
     */
    public void showHandles() {
        if (handles == null) {
            return;
        }
        for (ImageView handle : handles) handle.setVisibility(View.VISIBLE);

        float scale = Resources.getSystem().getDisplayMetrics().density;
        float maxElevation = 4 * scale;

        dragView.getHolderView().setElevation(maxElevation);
        dragView.getHolderView().setTranslationZ(maxElevation);
        dragView.getHolderView().setAlpha(0.7f);
    }

    public void createHandles(ResizeMode mode) {
        // Casts the activity, so the activity must be a DraftViewer; this also replaces any
        // controller set earlier through setDragController.
        setDragController((DraftViewer) activity);

        if (mode == ResizeMode.BOTH) {
            handles = new ImageView[4];
            for (int i = 0; i < handles.length; i++) handles[i] = new ImageView(activity);

            // Array index equals the handle's lock tag: 0 bottom-right, 1 bottom-left, 2
            // top-right, 3 top-left.
            addCornerHandle(handles[0], RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            addCornerHandle(handles[1], RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT, 1);
            addCornerHandle(handles[2], RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT, 2);
            addCornerHandle(handles[3], RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT, 3);

        } else if (mode == ResizeMode.HORIZONTAL) {
            handles = new ImageView[2];
            for (int i = 0; i < handles.length; i++) handles[i] = new ImageView(activity);

            addHorizontalHandle(handles[0], RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            addHorizontalHandle(handles[1], RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_LEFT, 1);
        }

        // New handles stay invisible until showHandles is called.
        hideHandles();
    }

    /**
     * Stores the index under ResourceIds.handle, and the side, as the RelativeLayout rule
     * constant, in the plain tag that the listener compares to pick its formula. The layout params
     * are in pixels, so the handle box is 32 px.
     */
    private void addHorizontalHandle(ImageView handle, int verticalRule, int horizontalRule, int tag) {
        handle.setImageDrawable(createHandleDrawable());
        handle.setTag(ResourceIds.handle, tag);
        if (horizontalRule == RelativeLayout.ALIGN_PARENT_LEFT) handle.setTag(RelativeLayout.ALIGN_PARENT_LEFT);
        else handle.setTag(RelativeLayout.ALIGN_PARENT_RIGHT);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(32, 32);
        layoutParams.addRule(verticalRule);
        layoutParams.addRule(horizontalRule);
        handle.setLayoutParams(layoutParams);

        handle.setOnTouchListener(new View.OnTouchListener() {
            final int[] rawPos = {0, 0};
            final int[] centerPos = {0, 0};
            // Raw X at touch-down and at the latest move; their ratio is the horizontal scale
            // factor.
            double startRawX = 0;
            double lastRawX = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A handle that does not hold the lock returns false, so the event is not
                // consumed.
                if (!isActiveHandle((int) v.getTag(ResourceIds.handle))) return false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    active = true;
                    activeTag = (int) v.getTag(ResourceIds.handle);

                    centerPos[0] = (int) (dragView.getX() + dragView.getWidth() / 2);  // Center X
                    centerPos[1] = (int) (dragView.getY() + dragView.getHeight() / 2); // Center Y
                    // Ghi lại tọa độ ban đầu
                    rawPos[0] = (int) event.getRawX();
                    rawPos[1] = (int) event.getRawY();

                    int initialDX = rawPos[0] - centerPos[0];
                    int initialDY = rawPos[1] - centerPos[1];

                    startRawX = event.getRawX();
                    startScaleX = dragView.getScaleX();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Cập nhật tọa độ hiện tại
                    rawPos[0] = (int) event.getRawX();
                    rawPos[1] = (int) event.getRawY();

                    int currentDX = rawPos[0] - centerPos[0];
                    int currentDY = rawPos[1] - centerPos[1];

                    lastRawX = event.getRawX();
                    // Left handles divide start by current, so moving left enlarges; right handles
                    // divide current by start. With start 400, current 500 and startScaleX 1, the
                    // right handle gives 1.25 and the left handle gives 0.8.
                    if ((int) v.getTag() == RelativeLayout.ALIGN_PARENT_LEFT) scaleX = (float) (startRawX / lastRawX * startScaleX);
                    else scaleX = (float) (lastRawX / startRawX * startScaleX);

                    if (mode == ResizeMode.HORIZONTAL) {
                        int newWidth = (int) (startWidth * scaleX);
                        // With startWidth 200 and scaleX 1.25 the new width is 250; at X 100 this
                        // is applied only if the content view is at least 350 wide.
                        if (startWidth * scaleX >= minSize && newWidth + dragView.getX() <= (((ZoomLayout) container).getContentView().getWidth())) {
                            if ((int) v.getTag() == RelativeLayout.ALIGN_PARENT_LEFT) {
                                // Shifts X by the width change so the right edge stays put: going
                                // from 200 to 250 gives a difference of -50, moving the field 50
                                // left. If the new X is outside [0, getMaxDX), the whole move is
                                // consumed without resizing.
                                int difference = dragView.getLayoutParams().width - (int) (startWidth * scaleX);
                                float newX = dragView.getX() + difference;
                                if (newX >= 0 && newX < ((ZoomLayout) container).getMaxDX()) dragView.setX(newX);
                                else return true;
                            }

                            dragView.getLayoutParams().width = newWidth;
                            dragView.requestLayout();
                            // The holder is kept 45 px narrower than the field.
                            dragView.getHolderView().getLayoutParams().width = (int) (startWidth * scaleX) - 45;
                            dragView.setHolderWidth(dragView.getHolderView().getLayoutParams().width);
                            dragView.getHolderView().requestLayout();
                        }
                    }
                    // Runs on every move, even when the size was rejected, and passes the same
                    // factor for both axes.
                    resizeCallback.onResize(dragView, scaleX, scaleX);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Re-reading the sizes makes the next gesture's ratio apply to the size
                    // reached now.
                    startWidth = dragView.getLayoutParams().width;
                    startHeight = dragView.getLayoutParams().height;
                    startHolderWidth = dragView.getHolderView().getLayoutParams().width;
                    startHolderHeight = dragView.getHolderView().getLayoutParams().height;
                    resizeCallback.onResizeEnd(dragView, scaleX, scaleX);
                    active = false;
                    activeTag = -1;
                }
                return true;
            }
        });

        dragView.addView(handle);
    }


    private void addCornerHandle(ImageView handle, int verticalRule, int horizontalRule, int tag) {
        handle.setImageDrawable(createHandleDrawable());
        handle.setTag(ResourceIds.handle, tag);
        if (horizontalRule == RelativeLayout.ALIGN_PARENT_LEFT) handle.setTag(ResourceIds.handleRight, RelativeLayout.ALIGN_PARENT_LEFT);
        else handle.setTag(ResourceIds.handleRight, RelativeLayout.ALIGN_PARENT_RIGHT);
        if (verticalRule == RelativeLayout.ALIGN_PARENT_TOP) handle.setTag(ResourceIds.handleBottom, RelativeLayout.ALIGN_PARENT_TOP);
        else handle.setTag(ResourceIds.handleBottom, RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(32, 32);
        layoutParams.addRule(verticalRule);
        layoutParams.addRule(horizontalRule);
        handle.setLayoutParams(layoutParams);

        handle.setOnTouchListener(new View.OnTouchListener() {
            // Per-axis ratio of current to starting raw coordinates.
            float xScale = 0;
            float yScale = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isActiveHandle((int) v.getTag(ResourceIds.handle))) return false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    active = true;
                    activeTag = (int) v.getTag(ResourceIds.handle);

                    // Keeps the container's parent from taking over the gesture, for example to
                    // scroll, while the handle is held.
                    container.getParent().requestDisallowInterceptTouchEvent(true);
                    startRaw[0] = (int) event.getRawX();
                    startRaw[1] = (int) event.getRawY();
                    startScaleX = dragView.getScaleX();
                    startScaleY = dragView.getScaleY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Left and top handles divide start by current, so dragging toward smaller
                    // coordinates enlarges. A top handle that starts at raw Y 800 and is now at
                    // 600 gives a yScale of about 1.33.
                    if ((int) v.getTag(ResourceIds.handleRight) == RelativeLayout.ALIGN_PARENT_LEFT) xScale = startRaw[0] / event.getRawX();
                    else xScale = event.getRawX() / startRaw[0];
                    if ((int) v.getTag(ResourceIds.handleBottom) == RelativeLayout.ALIGN_PARENT_TOP) yScale = startRaw[1] / event.getRawY();
                    else yScale = event.getRawY() / startRaw[1];

                    scaleX = xScale * startScaleX;
                    scaleY = yScale * startScaleY;

                    if (mode == ResizeMode.BOTH) {
                        if (special) {
                            // Makes the start sizes square and keeps them that way on later moves:
                            // 120×90 becomes 120×120. With equal start sizes the two deltas are
                            // equal, so the first branch runs and both axes use scaleX.
                            float max = Math.max(startHeight, startWidth);
                            startHeight = max;
                            startWidth = max;

                            float s = Math.max(scaleX, scaleY);
                            float nextW = startWidth * s;
                            float nextH = startHeight * s;
                            float deltaW = nextW - startWidth;
                            float deltaH = nextH - startHeight;
                            if (deltaW < 0) deltaW *= -1;
                            if (deltaH < 0) deltaH *= -1;
                            float delta = Math.max(deltaW, deltaH);

                            if (delta == deltaW) scaleY = scaleX;
                            else scaleX = scaleY;
                        }

                        // Moves X by the width change so the right edge stays fixed. If the new X
                        // falls outside the content width, the move is consumed with no resize.
                        if (startWidth * scaleX >= minSize && (int) v.getTag(ResourceIds.handleRight) == RelativeLayout.ALIGN_PARENT_LEFT) {
                            int difference = dragView.getLayoutParams().width - (int) (startWidth * scaleX);
                            float newX = dragView.getX() + difference;
                            if (newX >= 0 && newX <= ((ZoomLayout) container).getContentView().getWidth()) dragView.setX(newX);
                            else return true;
                        }
                        // The same anchoring for the top handles, keeping the bottom edge fixed
                        // through Y.
                        if (startHeight * scaleY >= minSize && (int) v.getTag(ResourceIds.handleBottom) == RelativeLayout.ALIGN_PARENT_TOP) {
                            int difference = dragView.getLayoutParams().height - (int) (startHeight * scaleY);
                            float newY = dragView.getY() + difference;
                            if (newY >= 0 && newY <= ((ZoomLayout) container).getContentView().getHeight()) dragView.setY(newY);
                            else return true;
                        }

                        int width = (int) (startWidth * scaleX);
                        int height = (int) (startHeight * scaleY);

                        float tempWidth = (width + dragView.getX());
                        float tempHeight = (height + dragView.getY());

                        float maxWidth = ((ZoomLayout) container).getContentView().getWidth();
                        float maxHeight = ((ZoomLayout) container).getContentView().getHeight();

                        // For QR fields, a result that is not square, or that would pass the
                        // content edge, drops the whole move.
                        if (special && (height != width || tempWidth > maxWidth || tempHeight > maxHeight)) return true;

                        // Each axis is applied on its own, so width can change while height stops
                        // at the minimum or at the content edge. The holder stays 45 px smaller on
                        // both axes.
                        if (width >= minSize && tempWidth <= maxWidth) {
                            dragView.getLayoutParams().width = width;
                            dragView.requestLayout();
                            dragView.getHolderView().getLayoutParams().width = width - 45;
                            dragView.setHolderWidth(dragView.getHolderView().getLayoutParams().width);
                            dragView.getHolderView().requestLayout();
                        }

                        if (height >= minSize && tempHeight <= maxHeight) {
                            dragView.getLayoutParams().height = height;
                            dragView.requestLayout();
                            dragView.getHolderView().getLayoutParams().height = height - 45;
                            dragView.setHolderHeight(dragView.getHolderView().getLayoutParams().height);
                            dragView.getHolderView().requestLayout();
                        }
                    }
                    // Reports both factors even when neither size changed.
                    resizeCallback.onResize(dragView, scaleX, scaleY);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    startWidth = dragView.getLayoutParams().width;
                    startHeight = dragView.getLayoutParams().height;
                    startHolderWidth = dragView.getHolderView().getLayoutParams().width;
                    startHolderHeight = dragView.getHolderView().getLayoutParams().height;
                    resizeCallback.onResizeEnd(dragView, scaleX, scaleY);
                    container.getParent().requestDisallowInterceptTouchEvent(true);
                    active = false;
                    activeTag = -1;
                }
                return true;
            }
        });
        dragView.addView(handle);
    }

    /**
     * createHandles builds handles only for BOTH and HORIZONTAL; each kind of handle resizes only
     * when the mode field matches it.
     */
    public enum ResizeMode {
        HORIZONTAL, VERTICAL, BOTH
    }

    /**
     * Set on the container's RelativeLayout. It follows the drag position and, on drop, moves the
     * field to its new parent at that point.
     */
    public static class DropListener implements View.OnDragListener {
        private final DragContainer container;
        private final DragListener dragController;
        private int dropX;
        private int dropY;

        @SuppressLint("StaticFieldLeak")
        private static DragFieldView lastDragged;

        public DropListener(DragListener dragController, DragContainer container) {
            this.dragController = dragController;
            this.container = container;
        }

        @Override
        public boolean onDrag(View view, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // Latest drag position in the listened view's coordinates; the drop uses these
                    // saved values, not the drop event's own position.
                    dropX = (int) event.getX();
                    dropY = (int) event.getY();
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    dropX = (int) event.getX();
                    dropY = (int) event.getY();

                    // The local state is the view that was passed to startDrag.
                    View fieldView = (View) event.getLocalState();
                    // Input views are nested two levels inside their field view
                    if (fieldView instanceof EditText || fieldView instanceof CompoundButton)
                        fieldView = (View) fieldView.getParent().getParent();

                    // Called on every location event; the cast requires the local state, after the
                    // parent hops, to be a DragFieldView.
                    dragController.onFieldMoved((DragFieldView) fieldView, (int) dropX, (int) dropY);

                    break;
                case DragEvent.ACTION_DROP:
                    fieldView = (View) event.getLocalState();
                    if (fieldView == null) fieldView = lastDragged;
                    if (fieldView instanceof EditText || fieldView instanceof CompoundButton)
                        fieldView = (View) fieldView.getParent().getParent();

                    // Both values are the top-left corner that puts the field's centre on the drop
                    // point: a drop at (300,400) with a 100×60 field gives (250,370).
                    float viewCenterX = dropX - (fieldView.getWidth() / 2f); // x ban đầu
                    float viewCenterY = dropY - (fieldView.getHeight() / 2f); // y ban đầu

                    // Kiểm tra xem view offScreen hay không
                    boolean insideWidth = viewCenterX >= 0 && (viewCenterX + fieldView.getWidth()) <= ((ZoomLayout) container).getContentView().getWidth();
                    boolean insideHeight = viewCenterY >= 0 && (viewCenterY + fieldView.getHeight()) <= ((ZoomLayout) container).getContentView().getHeight();

                    // offScreen không làm gì cả
                    if (!(insideWidth && insideHeight)) return false;

                    ((ViewGroup) (fieldView.getParent())).removeView(fieldView);
                    // The listened view must be a RelativeLayout; this local shadows the container
                    // field.
                    RelativeLayout container = (RelativeLayout) view;
                    fieldView.setX(viewCenterX);
                    fieldView.setY(viewCenterY);
                    container.addView(fieldView);
                    fieldView.setVisibility(View.VISIBLE);
                    // Passes the drop point itself, not the computed top-left.
                    dragController.onFieldDropped((DragFieldView) fieldView, dropX, dropY);
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // The drag is over, dropped or not: the field's next tap is a click again.
                    if (lastDragged != null) lastDragged.getDragScaleManager().resetPressed();
                    break;
                default:
                    break;
            }

            // Returning true, including for ACTION_DRAG_STARTED, keeps this view receiving the
            // drag's later events.
            return true;
        }
    }

    /**
     * Builds a shadow sized to the field's own scale times the container's zoom, with the touch
     * point at its centre.
     */
    private class ResizeShadowBuilder extends View.DragShadowBuilder {
        private Point touchPoint;

        public ResizeShadowBuilder(View view) {
            super(view);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            // touchPoint is the shadowSize Point set in onProvideShadowMetrics, so these ratios
            // stretch the drawing to the shadow size. A 200 px wide field at scale 1 with
            // container zoom 1.5 gives a 300 px shadow and a canvas scale of 1.5.
            float scaleX = (float) touchPoint.x / getView().getWidth();
            float scaleY = (float) touchPoint.y / getView().getHeight();
            canvas.scale(scaleX, scaleY);
            getView().draw(canvas);
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
            int width = (int) (getView().getScaleX() * this.getView().getWidth() * container.getScale());
            int height = (int) (getView().getScaleY() * this.getView().getHeight() * container.getScale());
            shadowSize.set(width, height);
            // Keeps the size Point so onDrawShadow can compute its scale from it.
            this.touchPoint = shadowSize;
            shadowTouchPoint.set(width / 2, height / 2);
        }
    }
}
