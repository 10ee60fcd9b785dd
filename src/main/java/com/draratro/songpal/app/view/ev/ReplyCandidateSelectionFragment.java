/*
 * Shows the reply candidates of the mail controller as a list with a numbered icon per row, a
 * column of indicator dots and two buttons, and keeps one focus index for all of them: zero and up
 * are list rows, -1 is the positive button and -2 the close button. Work starts when the event bus
 * delivers the service connection event after onResume registers the fragment; that handler looks
 * up the device, fills the adapter, attaches the controller listener and focuses the saved index
 * 300 ms later. Speech events, taps and manual scrolls all move focus through selectItem, which
 * updates row, button and dot selection, scrolls the row into view when needed and queues the
 * index for the controller to read aloud. onPause unregisters and detaches the listener, and it
 * finishes through the host's listener and cancels the controller unless the activity is rotating
 * or a retry is pending.
 */
package com.draratro.songpal.app.view.ev;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.mail.MailController;
import com.draratro.songpal.app.controller.mail.MailControllerListener;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.FoundationServiceConnectionEvent;
import com.draratro.songpal.app.eventbus.event.SpeechControlEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.AudioUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Implements the confirmation dialog's listener, so confirming in the dialog sends the candidate
 * at the current focus index.
 */
public class ReplyCandidateSelectionFragment extends Fragment implements MailSendConfirmationDialogFragment.OnPositiveButtonClickedListener {

    private static final String logTag = ReplyCandidateSelectionFragment.class.getSimpleName();
    /**
     * Bundle keys under which focus and retry state survive recreation of the fragment.
     */
    private static final String CURRENT_FOCUS_POS_KEY = "CURRENT_FOCUS_POS_KEY";
    private static final String RETRY_FLAG_KEY = "RETRY_FLAG_KEY";
    private ListView listView;

    private Button positiveButton;
    private Button closeButton;
    private LinearLayout dotContainer;
    private OnFragmentFinishListener finishListener;
    private DeviceId targetDeviceId;
    private DeviceModel device;
    private MailReplyAdapter adapter;
    /**
     * Kept in a field so that releaseAudioFocus abandons focus with the same listener instance
     * that requestAudioFocus passed in.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = null;
    private MailControllerListener mailControlListener = null;
    /**
     * Maps the negative focus indices -1 and -2 to their buttons; isSelectable, nextPosition and
     * previousPosition treat a negative index as existing only if it has an entry here.
     */
    private final SparseArray<Button> buttonsByAction = new SparseArray<>();
    /**
     * Current focus: a row index when zero or more, a button key when negative; saved in
     * onSaveInstanceState.
     */
    private int focusPosition = 0;
    /**
     * -100 means nothing has been selected yet; it is neither a row nor a button key, so the
     * scroll-driven refocus in onScroll stays off until selectItem first records a real value
     * here.
     */
    private int previousFocusPosition = -100;
    /**
     * Index waiting to be read aloud; -100 means none, because isSelectable(-100) is false and
     * onMailReadFinished then does nothing.
     */
    private int pendingReadPosition = focusPosition;
    /**
     * Set by onScroll for manual scrolls, consumed when scrolling goes idle and reset to NEUTRAL
     * there; computeOffset also uses it to pick a scroll offset.
     */
    private ScrollDirection scrollDirection = ScrollDirection.NEUTRAL;
    /**
     * First visible position and its top edge from the previous onScroll call, compared with the
     * current ones to derive the direction.
     */
    private final ScrollItem lastScroll = new ScrollItem();
    /**
     * Numbered icons for the first ten rows; getView hides the icon for any row beyond index 9.
     */
    private final int[] candidateIcons = {
            R.drawable.ic_ev_num_1,
            R.drawable.ic_ev_num_2,
            R.drawable.ic_ev_num_3,
            R.drawable.ic_ev_num_4,
            R.drawable.ic_ev_num_5,
            R.drawable.ic_ev_num_6,
            R.drawable.ic_ev_num_7,
            R.drawable.ic_ev_num_8,
            R.drawable.ic_ev_num_9,
            R.drawable.ic_ev_num_10
    };
    /**
     * Serializes the body of selectItem, which changes focus, selection and dot state together.
     */
    private final Object selectLock = new Object();
    /**
     * Cleared by setupList and onPause so the next service event reloads the candidates.
     */
    private boolean listInitialized = false;
    /**
     * Set when the positive button requests a retry; while set, onPause does not finish the
     * screen, and onFoundationServiceBound clears it once the controller is no longer retrying.
     */
    private boolean retryFlag = false;
    /**
     * Source of the current move: HU for speech, CLICK for taps, OTHER otherwise. onScroll ignores
     * scroll callbacks while it is HU or CLICK, and resetSelectType returns it to OTHER once a
     * read position is set.
     */
    private SelectType selectType = SelectType.OTHER;

    /**
     * Stores the device id under "TARGET_DEVICE"; onCreate reads it back with the same key.
     */
    public static ReplyCandidateSelectionFragment newInstance(final DeviceId targetDeviceId) {
        final ReplyCandidateSelectionFragment fragment = new ReplyCandidateSelectionFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("TARGET_DEVICE", targetDeviceId);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void setSelectType(final SelectType selectType) {
        this.selectType = selectType;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_mail_reply_selection, container, false);

        dotContainer = (LinearLayout) layout.findViewById(R.id.dot_container);
        dotContainer.setVisibility(View.VISIBLE);

        // Buttons use negative positions so they share the focus index with the list items
        positiveButton = createButton(layout, R.id.positive_button, -1);
        closeButton = createButton(layout, R.id.close_button, -2);

        // setupList makes a fresh adapter and clears listInitialized, so a recreated view is
        // refilled on the next service event.
        setupList(layout);
        return layout;
    }

    /**
     * Copies the controller's candidate strings into adapter items, each tagged with its index;
     * row 0 starts selected.
     */
    private void fillReplyList() {
        adapter.clear();
        final ArrayList<String> replyTexts = device.getControllers().getMailController().getReplyCandidates();
        int size = replyTexts.size();
        for (int position = 0; position < size; position++) {
            String text = replyTexts.get(position);
            MailReplyArrayItem replyItem = new MailReplyArrayItem();
            replyItem.position = position;
            replyItem.needsScroll = false;

            // Texts longer than 160 bytes are shortened and marked
            if (text.getBytes().length > 160) {
                // Drops two characters per pass until the encoded length in the platform default
                // charset is at most 160; a 170-byte ASCII text loses 2 characters in each of 5
                // passes and ends at 160 bytes.
                while (text.getBytes().length > 160) {
                    text = text.substring(0, text.length() - 2);
                }
                // needsScroll makes getView show the row's text_container.
                replyItem.needsScroll = true;
            }

            replyItem.text = text;
            replyItem.selected = position == 0;
            adapter.add(replyItem);
        }
    }

    /**
     * Called by the confirmation dialog; sends the reply at the current focus index.
     */
    @Override
    public void onPositiveButtonClicked() {
        showMailError();
    }

    private void showMailError() {
        // The toast appears only when the controller's sendReply returns true for the focused
        // index.
        if (device.getControllers().getMailController().sendReply(focusPosition)) {
            Toast.makeText(getActivity(), R.string.message_received_from, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing when readout is disabled. If the controller is still reading, it is stopped and
     * the pending index stays set, so onMailReadFinished can read it once the controller reports
     * that reading finished; otherwise the pending index is read at once.
     */
    private void continueReading() {
        final MailController controller = device.getControllers().getMailController();

        if (controller.isReadoutEnabled()) {
            if (controller.isReading()) {
                controller.stopReading();
            } else {
                applyReadPosition();
            }
        }
    }

    private void applyReadPosition() {
        MailController controller = device.getControllers().getMailController();
        // The two negative indices read the button labels; any other value is treated as a row
        // index.
        switch (pendingReadPosition) {
            case -2:
                controller.readCloseButton();
                break;
            case -1:
                controller.readPositiveButton();
                break;
            default:
                controller.readCandidate(pendingReadPosition);
                break;
        }
        // Cleared after each read so a later onMailReadFinished does not read the same item again.
        pendingReadPosition = -100;
    }


    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host activity receives the finish callback only if it implements the interface.
        if (activity instanceof OnFragmentFinishListener) {
            finishListener = (OnFragmentFinishListener) activity;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id was put into the arguments by newInstance under the same key.
        targetDeviceId = getArguments().getParcelable("TARGET_DEVICE");
        mailControlListener = new MyMailControlListener();

        // After recreation the saved focus and retry state are restored; a fresh start begins at
        // row 0 with no retry.
        if (savedInstanceState != null) {
            focusPosition = savedInstanceState.getInt(CURRENT_FOCUS_POS_KEY, 0);
            retryFlag = savedInstanceState.getBoolean(RETRY_FLAG_KEY, false);
        } else {
            focusPosition = 0;
            retryFlag = false;
        }
    }

    @Override
    public void onDetach() {
        finishListener = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putInt(CURRENT_FOCUS_POS_KEY, focusPosition);
        outState.putBoolean(RETRY_FLAG_KEY, retryFlag);
        super.onSaveInstanceState(outState);
    }

    @Subscribe
    public void onFoundationServiceBound(final FoundationServiceConnectionEvent event) {

        // onPause, showMailError, continueReading and handleButton all dereference device, so they
        // depend on this handler having run first.
        device = event.getService().getDeviceModel(targetDeviceId);

        final MailController controller = device.getControllers().getMailController();

        // The list is filled once per resume. onPause clears listInitialized, so the candidates are
        // reloaded after every pause.
        if (!listInitialized) {
            fillReplyList();
            // After a retry that has ended without any candidates, the screen closes instead of
            // showing an empty list.
            if (retryFlag && adapter.getCount() == 0 && !controller.isRetrying()) {
                dismissAndFinish();
                return;
            }
            // One indicator dot per candidate.
            updateDots(adapter.getCount());
            listView.setAdapter(adapter);
            listInitialized = true;
        }

        // A retry that has completed starts focus again from the first row and clears the flag, so
        // the next onPause can finish the screen.
        if (retryFlag && !controller.isRetrying()) {
            focusPosition = 0;
            retryFlag = false;
        }

        controller.initialize();
        // onCreate already creates the listener; it is only rebuilt here if it has been lost.
        if (mailControlListener == null) {
            mailControlListener = new MyMailControlListener();
        }
        controller.addListener(mailControlListener);

        // The delay runs selection on this thread after the adapter has had time to lay out rows,
        // since selectItem measures laid-out child views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A restored focus that no longer exists falls back to row 0, e.g. a saved index 4
                // when only 3 candidates were loaded.
                if (!isSelectable(focusPosition)) {
                    focusPosition = 0;
                }
                selectAndFocus(focusPosition);
            }
        }, 300);
    }

    @Subscribe
    public void onSpeechControlEvent(final SpeechControlEvent event) {
        // Speech commands are ignored while the confirmation dialog is added or visible, and
        // handling is posted to the main thread.
        if (!isConfirmationShowing()) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    SpeechControlEvent.Operation operation = event.getOperation();
                    switch (operation) {
                        case ENTER:
                            pressFocusedButton();
                            break;

                        case NEXT:
                            // Marking the move as HU makes onScroll ignore the resulting scroll
                            // and makes computeOffset center the target row; other operations than
                            // these three are ignored.
                            setSelectType(SelectType.HU);
                            focusNext();
                            break;

                        case PREVIOUS:
                            setSelectType(SelectType.HU);
                            focusPrevious();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Dismisses the confirmation dialog if one is present, then tells the host activity to finish
     * this screen.
     */
    private void dismissAndFinish() {
        if (isConfirmationShowing()) {
            final DialogFragment dialog = findConfirmationDialog();
            if (null != dialog) {
                dialog.dismiss();
            }
        }
        finishListener.onFragmentFinish();
    }

    /**
     * A click selects the button's index without reading it, then PressRunnable runs after 100 ms
     * and passes the negative position to handleButton. The button is registered under its
     * position so the focus logic can find it.
     */
    private Button createButton(final View layout, final int id, final int position) {
        final Button button = (Button) layout.findViewById(id);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                selectItem(position, false, false);
                // Both buttons post on closeButton; it only serves as the view whose queue runs
                // the delayed runnable.
                closeButton.postDelayed(new ReplyCandidateSelectionFragment.PressRunnable(v, position), 100);
            }
        });

        buttonsByAction.append(position, button);

        return button;
    }

    private void selectAndFocus(final int position) {
        selectItem(position, true, true);
    }

    /**
     * Calls with read false do not scroll: with focus the index is queued for reading, otherwise
     * the select type is reset. Calls with read set, such as selectAndFocus and speech moves, post
     * a smooth scroll, and the idle handler in onScrollStateChanged then reads the focused row.
     */
    private void scrollToPosition(final int position, final boolean focus, final boolean read) {
        final int offset = computeOffset(position);

        if (-100 == offset || !read) {
            if (focus) {
                setReadPosition(position);
            } else {
                resetSelectType();
            }
        } else {
            listView.post(new ReplyCandidateSelectionFragment.PosChangeRunnable(position, offset));
        }
    }

    private void setupList(final View layout) {
        listView = (ListView) layout.findViewById(R.id.list);
        // Single choice mode, matching the one selected item kept in the adapter.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        adapter = new MailReplyAdapter(getActivity(), R.layout.listview_mail_reply_list_item);
        listInitialized = false;

        listView.setSelected(true);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // Skipped when no rows are laid out, since getChildAt(0) below needs a child.
                if (visibleItemCount != 0) {
                    // Only manual scrolls are tracked; scrolls started for a speech move or a tap
                    // leave the direction NEUTRAL.
                    if (SelectType.HU != selectType && SelectType.CLICK != selectType) {
                        final int lastVisible = firstVisibleItem + visibleItemCount - 1;
                        ScrollDirection direction;
                        // The first visible position decides first; if it is unchanged, the top
                        // edge decides. If the top moved from -10 to -30, the content moved up, so
                        // the direction is TO_BOTTOM.
                        if (lastScroll.position > firstVisibleItem) {
                            direction = ScrollDirection.TO_TOP;
                        } else if (lastScroll.position < firstVisibleItem) {
                            direction = ScrollDirection.TO_BOTTOM;
                        } else {
                            final int top = view.getChildAt(0).getTop();
                            if (lastScroll.top > top) {
                                direction = ScrollDirection.TO_BOTTOM;
                            } else if (lastScroll.top < top) {
                                direction = ScrollDirection.TO_TOP;
                            } else {
                                direction = ScrollDirection.NEUTRAL;
                            }
                        }

                        lastScroll.position = firstVisibleItem;
                        lastScroll.top = view.getChildAt(0).getTop();
                        scrollDirection = direction;

                        // Once something has been selected, a focused row that is in range but
                        // less than 30% shown moves focus with the scroll: back when scrolling
                        // toward the top, forward when toward the bottom. The last row is
                        // reselected in place because moving forward from it would jump to the
                        // positive button. Read is false, so no further scroll starts.
                        if (isValidPosition(previousFocusPosition) && (focusPosition >= firstVisibleItem)
                                && (lastVisible >= focusPosition) && isMostlyHidden(focusPosition)) {
                            if (direction == ScrollDirection.TO_TOP) {
                                moveBackward(true, false);
                            } else if (direction == ScrollDirection.TO_BOTTOM) {
                                if (focusPosition == adapter.getCount() - 1) {
                                    selectItem(focusPosition, true, false);
                                } else {
                                    moveForward(true, false);
                                }
                            }
                        }
                    } else {
                        scrollDirection = ScrollDirection.NEUTRAL;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {

                SpLog.info(logTag, "onScrollStateChanged  " + scrollState);
                // All focus correction for manual scrolls happens only once scrolling has stopped.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The scroll was started by a speech move or a tap, so the focused row is now
                    // read.
                    if (SelectType.HU == selectType || SelectType.CLICK == selectType) {
                        setReadPosition(focusPosition);
                        scrollDirection = ScrollDirection.NEUTRAL;
                    } else if (!isFocusValid()) {
                        scrollDirection = ScrollDirection.NEUTRAL;
                        resetSelectType();
                    } else if (previousFocusPosition == focusPosition && isPositionVisible(focusPosition)) {
                        scrollDirection = ScrollDirection.NEUTRAL;
                        resetSelectType();
                    } else {
                        switch (scrollDirection) {
                            // If the focused row is fully shown it is read. Otherwise focus goes
                            // to the first visible row, or to the row after it if the first is
                            // under 30% shown; this is skipped while the previous focus was the
                            // positive button.
                            case TO_BOTTOM:
                                if (isFullyVisible(focusPosition)) {
                                    setReadPosition(focusPosition);
                                } else {
                                    if (previousFocusPosition != -1) {
                                        int newPos;
                                        final View topView = listView.getChildAt(0);
                                        final int first = listView.getPositionForView(topView);
                                        if (isMostlyHidden(first)) {
                                            newPos = first + 1;
                                        } else {
                                            newPos = first;
                                        }

                                        selectAndFocus(newPos);
                                    }
                                }
                                break;
                            case TO_TOP:
                                // Mirror of the TO_BOTTOM case, using the last laid-out row, or
                                // the one before it if the last is under 30% shown.
                                if (isFullyVisible(focusPosition)) {
                                    setReadPosition(focusPosition);
                                } else {
                                    final int lastIndex = listView.getChildCount() - 1;
                                    final View lastView = listView.getChildAt(lastIndex);
                                    final int last = listView.getPositionForView(lastView);
                                    int newPos;
                                    if (isMostlyHidden(last)) {
                                        newPos = last - 1;
                                    } else {
                                        newPos = last;
                                    }

                                    selectAndFocus(newPos);
                                }
                                break;
                            case NEUTRAL:
                            default:
                                // Focus goes to the first visible row only when the focused row is
                                // no longer laid out.
                                if (!isPositionVisible(focusPosition)) {
                                    final View topView = listView.getChildAt(0);
                                    final int first = listView.getPositionForView(topView);
                                    selectAndFocus(first);
                                }
                                break;
                        }

                        // Recorded so the next idle callback can tell whether focus has changed
                        // since this one.
                        previousFocusPosition = focusPosition;
                        scrollDirection = ScrollDirection.NEUTRAL;
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.ev_title_reply_selection);

        // Registering here means service and speech events arrive only between onResume and
        // onPause.
        BusProvider.getBus().register(this);
        requestAudioFocus();
    }

    @Override
    public void onPause() {
        super.onPause();

        BusProvider.getBus().unregister(this);

        final MailController controller = device.getControllers().getMailController();

        // Finish only when not paused for an orientation change
        if ((getActivity().getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) != ActivityInfo.CONFIG_ORIENTATION) {
            // While a retry is pending the screen is kept open for the reloaded candidates.
            if (!retryFlag) {
                dismissAndFinish();
                controller.cancel();
            }
        }
        controller.removeListener(mailControlListener);

        // Drops any queued read and forces the candidate list to reload on the next service event.
        pendingReadPosition = -100;
        listInitialized = false;
        releaseAudioFocus();

    }

    private void runOnMainThread(final Runnable runnable) {
        // The handler is bound to the main looper, so the runnable runs on the UI thread whatever
        // thread posted it.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    private void moveForward(final boolean focus, final boolean read) {
        final int newPosition = nextPosition();
        // No move when nextPosition returns the same index, e.g. focus already on the close
        // button.
        if (newPosition != focusPosition) {
            selectItem(newPosition, focus, read);
        }
    }

    private boolean isConfirmationShowing() {
        if (getFragmentManager() == null) {
            return false;
        }

        final DialogFragment dialog = findConfirmationDialog();

        // A dialog that is added but not yet visible also counts as showing.
        return dialog != null && (dialog.isVisible() || dialog.isAdded());
    }

    private DialogFragment findConfirmationDialog() {
        final FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return null;
        }

        // Same tag that showConfirmation uses when showing the dialog.
        final String tag = MailSendConfirmationDialogFragment.class.getName();
        return (DialogFragment) manager.findFragmentByTag(tag);
    }

    private void showConfirmation() {
        final FragmentManager manager = getFragmentManager();
        if (null != manager) {
            final MailSendConfirmationDialogFragment fragment = MailSendConfirmationDialogFragment.newInstance(this);
            if (null != fragment) {
                fragment.show(manager, fragment.getClass().getName());
            }
        }
    }

    /**
     * For a button, performClick goes through the listener set in createButton. For a laid-out
     * row, the row is pressed briefly and the reply is sent at once without the confirmation
     * dialog; a row that is not laid out is ignored.
     */
    private void pressFocusedButton() {
        if (focusPosition == -1) {
            positiveButton.setPressed(true);
            positiveButton.performClick();
        } else if (focusPosition == -2) {
            closeButton.setPressed(true);
            closeButton.performClick();
        } else {
            final View v = findViewForPosition(focusPosition);
            if (null != v) {
                v.setPressed(true);
                // PressRunnable turns the pressed state into selected after 100 ms; with a row
                // index it does not call handleButton.
                v.postDelayed(new ReplyCandidateSelectionFragment.PressRunnable(v, focusPosition), 100);
                showMailError();
            }
        }
    }

    private void focusNext() {
        moveForward(true, true);
    }

    private void focusPrevious() {
        moveBackward(true, true);
    }

    /**
     * Order is rows 0 to n-1, then -1, then -2, then stop. With 3 rows: 2 goes to -1 because 3 >=
     * 3, -1 goes to -2, and -2 stays because -3 has no button. With no rows, 0 goes straight to
     * -1.
     */
    private int nextPosition() {
        int newPosition;
        if (isFocusValid()) {
            newPosition = focusPosition + 1;
            if (newPosition >= adapter.getCount()) {
                newPosition = -1;
            }
        } else {
            newPosition = focusPosition - 1;
            if (buttonsByAction.get(newPosition) == null) {
                newPosition = focusPosition;
            }
        }
        return newPosition;
    }

    /**
     * Reverse order: with 3 rows, -2 goes to -1, -1 goes to 2 because index 0 has no button entry,
     * 2 goes to 1, and 0 stays at 0. With no rows, -1 maps to -1 and moveBackward does nothing.
     */
    private int previousPosition() {
        int newPosition;
        if (isFocusValid()) {
            newPosition = focusPosition - 1;
            if (newPosition < 0) {
                newPosition = 0;
            }
        } else {
            newPosition = focusPosition + 1;
            if (buttonsByAction.get(newPosition) == null) {
                newPosition = adapter.getCount() - 1;
            }
        }


        return newPosition;

    }

    private boolean isFocusValid() {
        return isValidPosition(focusPosition);
    }

    private void resetSelectType() {
        setSelectType(SelectType.OTHER);
    }

    /**
     * Height of the part of the view that is on screen, from its global visible rectangle.
     */
    private int visibleHeight(final View view) {
        final Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect.height();
    }

    private void updateDots(final int newSize) {
        // Every existing dot is removed first, so the loop below adds newSize new dots and the
        // visibility loop shows all of them.
        dotContainer.removeAllViews();

        final int dotSize = getResources().getDimensionPixelSize(R.dimen.dot_size);
        final int dotSpacing = getResources().getDimensionPixelSize(R.dimen.dot_spacing);

        if (dotContainer.getChildCount() < newSize) {
            final int newChildNum = newSize - dotContainer.getChildCount();
            final LayoutInflater inflater = getActivity().getLayoutInflater();

            for (int i = 0; i < newChildNum; i++) {
                // Inflated without a parent; the size comes from the layout params passed to
                // addView.
                final ImageView dotView = (ImageView) inflater.inflate(R.layout.replycandidate_dotview, null);

                final ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(dotSize, dotSize);

                dotView.setImageResource(R.drawable.btn_indicator_select);
                dotView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                dotContainer.addView(dotView, layoutParams);
            }
        }

        for (int i = 0; i < dotContainer.getChildCount(); i++) {
            final View child = dotContainer.getChildAt(i);
            if (i >= newSize) {
                child.setVisibility(View.GONE);
            } else {
                child.setVisibility(View.VISIBLE);
            }
        }

        for (int i = 0; i < dotContainer.getChildCount(); i++) {
            final ImageView dotView = (ImageView) dotContainer.getChildAt(i);

            final ViewGroup.MarginLayoutParams   layoutParams = (ViewGroup.MarginLayoutParams) dotView.getLayoutParams();

            // Each dot gets dotSpacing as its bottom margin, spacing the dots vertically.
            layoutParams.setMargins(0, 0, 0, dotSpacing);
            dotView.setLayoutParams(layoutParams);
            dotView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    private void selectItem(final int itemPos, final boolean focus, final boolean read) {
        SpLog.info(logTag, "selectItem : " + itemPos);
        synchronized (selectLock) {
            // Accepts only a row below the adapter count or a registered button key; anything else
            // is logged and ignored.
            if (!isSelectable(itemPos)) {
                SpLog.error(logTag, "selectItem (存在しないアイテムポジション : " + itemPos + ")");
                return;
            }

            updateSelection(itemPos);
            updateDotSelection(itemPos);
            previousFocusPosition = focusPosition;
            // Buttons, the already focused index and fully visible rows need no scrolling: the
            // index is queued for reading when focus is set and the select type is reset.
            if (!isValidPosition(itemPos) || itemPos == focusPosition || isFullyVisible(itemPos)) {
                if (focus) {
                    setReadPosition(itemPos);
                }
                resetSelectType();
                focusPosition = itemPos;
            } else {
                // Focus is updated before the scroll so that the idle handler in
                // onScrollStateChanged reads the new index.
                focusPosition = itemPos;
                scrollToPosition(itemPos, focus, read);
            }
        }
    }

    private void moveBackward(final boolean focus, final boolean read) {
        final int previousPosition = previousPosition();
        if (previousPosition != focusPosition) {
            selectItem(previousPosition, focus, read);
        }
    }

    /**
     * The listener only logs changes; onResume ignores the returned result.
     */
    private boolean requestAudioFocus() {
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(final int focusChange) {
                SpLog.debug(logTag, "onAudioFocusChange");
            }
        };

        return AudioUtil.requestAudioFocus(getActivity().getApplicationContext(), audioFocusListener);
    }

    private boolean releaseAudioFocus() {
        SpLog.debug(logTag, "releaseAudioFocus");
        return AudioUtil.abandonAudioFocus(getActivity().getApplicationContext(), audioFocusListener);
    }

    /**
     * Selects the dot whose index matches the row; a button index deselects every dot. Always
     * returns true.
     */
    private boolean updateDotSelection(final int newPosition) {
        for (int i = 0; i < dotContainer.getChildCount(); i++) {
            final View view = dotContainer.getChildAt(i);

            if (i >= adapter.getCount()) {
                view.setVisibility(View.GONE);
            } else if (newPosition == i) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
        dotContainer.invalidate();
        return true;
    }

    /**
     * Offset from the list top passed to smoothScrollToPositionFromTop. Row 0 and rows that are
     * not laid out give 0. For HU the row is centered: a 600 px list and a 200 px row give 200; a
     * row taller than the list gives 0.
     */
    private int computeOffset(final int position) {
        if (position == 0) {
            return 0;
        }

        final View view = findViewForPosition(position);
        if (view == null) {
            return 0;
        }

        int offset;
        if (SelectType.HU == selectType) {
            offset = listView.getHeight() - view.getHeight();
            if (offset < 0) {
                return 0;
            }
            return offset / 2;
        } else {
            switch (scrollDirection) {
                case TO_BOTTOM:
                    // Zero or negative, e.g. 50 of 200 px shown gives -150.
                    offset = visibleHeight(view) - view.getHeight();
                    break;
                case TO_TOP:
                    offset = 0;
                    // Only when the first laid-out row is cut off at the top and the move is not a
                    // tap; otherwise the row goes to the top.
                    if (listView.getChildAt(0).getTop() < 0 && SelectType.CLICK != selectType) {
                        offset = listView.getHeight() - view.getTop();
                    }
                    break;
                case NEUTRAL:
                default:
                    offset = 0;
                    // Non-zero only when the target is the last laid-out row and is cut off: a 600
                    // px list and a row top of 550 give 50.
                    if (!isFullyVisible(position)) {
                        final View lastView = listView.getChildAt(listView.getChildCount() - 1);
                        if (lastView != null) {
                            if (position == listView.getPositionForView(lastView)) {
                                offset = listView.getHeight() - view.getTop();
                            }
                        }
                    }
            }

        }

        return offset;
    }

    /**
     * -1 marks a retry and asks the controller for one; -2 closes the screen; other values are
     * only logged.
     */
    private void handleButton(final int position) {
        SpLog.debug(logTag, "Btn is " + position);

        if (position == -1) {
            final MailController controller = device.getControllers().getMailController();
            retryFlag = true;
            controller.requestRetry(true);
        } else if (position == -2) {
            dismissAndFinish();
        } else {
            SpLog.debug(logTag, "unknown button : " + position);
        }
    }

    /**
     * The select type is always reset, but only a selectable index is queued and handed to
     * continueReading.
     */
    private void setReadPosition(final int position) {
        SpLog.info(logTag, "setReadPos : " + position);
        resetSelectType();
        if (isSelectable(position)) {
            pendingReadPosition = position;
            continueReading();
        }
    }

    /**
     * Searches only laid-out children, so it returns null for any row that is off screen.
     */
    private View findViewForPosition(final int position) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            final View child = listView.getChildAt(i);
            if (listView.getPositionForView(child) == position) {
                return child;
            }
        }

        return null;
    }

    private boolean isSelectable(final int position) {
        // && binds tighter than ||. With 3 rows: 2 is selectable, 3 is not, -1 is (button), -3 is
        // not.
        return isValidPosition(position) && position < adapter.getCount() || !isValidPosition(position) && buttonsByAction.get(position) != null;
    }

    private boolean isMostlyHidden(final int position) {
        final View view = findViewForPosition(position);
        // A row that is not laid out counts as hidden; 50 of 200 px shown is 0.25, below 0.3, so
        // it counts as mostly hidden.
        return view == null || (float) visibleHeight(view) / view.getHeight() < 0.3f;
    }

    private boolean isFullyVisible(final int position) {
        final View view = findViewForPosition(position);
        if (view == null) {
            return false;
        }
        final int visible = visibleHeight(view);
        final int height = view.getHeight();
        // True when the whole row shows, or when a row taller than the list fills the list's full
        // height.
        if (listView.getHeight() <= visible || visible >= height) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isPositionVisible(final int position) {
        return findViewForPosition(position) != null;
    }

    private void updateSelection(final int newPosition) {
        updateButtonSelection(newPosition);
        updateListSelection(newPosition);
    }

    private void updateButtonSelection(final int newPosition) {
        final int buttonSize = buttonsByAction.size();

        for (int i = 0; i < buttonSize; i++) {
            final int position = buttonsByAction.keyAt(i);
            final View button = buttonsByAction.get(position);
            // Only the button whose key equals the new index is selected; a row index deselects
            // both.
            button.setSelected(newPosition == position);
        }
    }

    /**
     * The selected flag is updated on every item, but only laid-out rows have their view updated.
     */
    private void updateListSelection(final int newPosition) {
        final int count = adapter.getCount();

        for (int i = 0; i < count; i++) {
            final MailReplyArrayItem item = (MailReplyArrayItem) listView.getItemAtPosition(i);
            item.selected = item.position == newPosition;
            final View view = findViewForPosition(i);
            if (view != null) {
                view.setSelected(item.selected);
            }
        }
    }

    /**
     * The split between list rows (zero or more) and buttons (negative).
     */
    private boolean isValidPosition(final int position) {
        return position >= 0;
    }

    public interface OnFragmentFinishListener {
        void onFragmentFinish();
    }

    private enum SelectType {
        OTHER,
        CLICK,
        HU,
        FLICK
    }

    private enum ScrollDirection {
        NEUTRAL,
        TO_BOTTOM,
        TO_TOP
    }

    /**
     * position equals the item's adapter index, set in fillReplyList and compared in
     * updateListSelection.
     */
    private static class MailReplyArrayItem {
        int position;
        String text;
        boolean needsScroll;
        boolean selected;

        public MailReplyArrayItem() {
            this.needsScroll = false;
            this.selected = false;
        }
    }


    /**
     * Runs 100 ms after a press: a view still pressed is switched to selected, and a negative
     * position is then passed to handleButton.
     */
    private class PressRunnable implements Runnable {

        private final View view;
        private final int position;

        private PressRunnable(final View v, final int position) {
            this.view = v;
            this.position = position;
        }

        @Override
        public void run() {
            if (view.isPressed()) {
                view.setPressed(false);
                view.setSelected(true);

            }

            if (position < 0) {
                handleButton(position);
            }
        }
    }

    /**
     * Posted to the list so the smooth scroll starts from the list's message queue rather than
     * inside the current call.
     */
    private class PosChangeRunnable implements Runnable {

        private int position = 0;
        private int offset = 0;

        public PosChangeRunnable(final int position, final int offset) {
            this.position = position;
            this.offset = offset;
        }

        @Override
        public void run() {
            listView.smoothScrollToPositionFromTop(position, offset);
        }
    }

    private static class ScrollItem {
        private int position = 0;
        private int top = 0;
    }

    /**
     * Views are reused through convertView; the click listener is attached once per new view and
     * looks up the position at click time, so reused views report the row they currently show.
     */
    private class MailReplyAdapter extends ArrayAdapter<MailReplyArrayItem> {

        private final int layoutId;

        public MailReplyAdapter(Context context, int resource) {
            super(context, resource);
            layoutId = resource;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(layoutId, parent, false);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        int position = listView.getPositionForView(v);
                        SpLog.info(logTag, "Item onClick " + position);
                        setSelectType(SelectType.CLICK);
                        selectAndFocus(position);
                        // A tap opens the confirmation dialog instead of sending; the dialog's
                        // positive button sends through onPositiveButtonClicked.
                        showConfirmation();
                    }
                });
            }
            final MailReplyArrayItem item = getItem(position);

            final ImageView iconView = (ImageView) view.findViewById(R.id.icon);
            final TextView tv = (TextView) view.findViewById(R.id.text);
            final LinearLayout icr = (LinearLayout) view.findViewById(R.id.text_container);

            // The text container shows only for texts that fillReplyList shortened.
            if (item.needsScroll) {
                icr.setVisibility(View.VISIBLE);
            } else {
                icr.setVisibility(View.GONE);
            }

            if (position >= 0 && position < candidateIcons.length) {
                iconView.setImageResource(candidateIcons[position]);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.INVISIBLE);
            }

            tv.setText(item.text);
            return view;
        }
    }

    /**
     * Controller callbacks: a finished read triggers the queued read, a send request continues
     * reading, and a dismissed confirmation or a cancellation closes the screen.
     */
    private class MyMailControlListener implements MailControllerListener {

        @Override
        public void onMailReadFinished() {
            SpLog.info(logTag, "onMailReadFinished : " + pendingReadPosition);
            // Reads the index queued while the previous readout was running; -100 means nothing is
            // queued.
            if (isSelectable(pendingReadPosition)) {
                applyReadPosition();
            }
        }

        @Override
        public void onSendRequested() {
            continueReading();
        }

        @Override
        public void onConfirmationDismissed() {
            dismissAndFinish();
        }

        @Override
        public void onMailCancelled() {
            // Finishing runs on the UI thread and is skipped when the fragment is no longer
            // attached to an activity.
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        dismissAndFinish();
                    }
                });
            }
        }
    }

}
