/*
 * Offers the BIVL operations for one item on two pages of a ViewAnimator: page 0 lists the
 * operations, and page 1 lists the parameters of one chosen operation. The operation list and the
 * item id arrive in the arguments built by createArguments. onCreate parses them and onCreateView
 * shows the operations. Tapping an operation that has its own action reports it to the listener
 * with the item id; any other operation is remembered by index and its parameters page is shown.
 * consumeKey steps back from page 1 to page 0, or reports dismissal. The shown page and the chosen
 * index survive recreation through onSaveInstanceState and onActivityCreated.
 */
package com.draratro.songpal.app.view.functions.dlna;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.upnp.bivl.BivlAction;
import com.draratro.songpal.upnp.bivl.BivlOperation;
import com.draratro.songpal.upnp.bivl.BivlOperationList;
import com.draratro.songpal.upnp.bivl.BivlParameter;
import com.draratro.songpal.util.Utf8;

public class BivlOptionsPopupFragment extends Fragment implements KeyConsumer {

    /**
     * onAction receives the action together with the id from the arguments. onDismiss is called
     * when the key is pressed while page 0 is shown.
     */
    public interface EventListener {
        void onAction(BivlAction action, String itemId);

        void onDismiss();
    }

    private BivlOperationList operationList;
    /**
     * Read from the "id" argument and passed unchanged with every onAction call.
     */
    private String itemId;

    private ProgressBar progressBar;

    private TextView statusText;

    private ViewAnimator animator;

    private ListView operationListView;

    private ListView parameterListView;

    private EventListener listener;

    /**
     * Stays -1 until an operation without its own action is tapped. It is saved as "ChildIndex"
     * only while page 1 is shown.
     */
    private int selectedIndex = -1;

    public BivlOptionsPopupFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();

        if (bundle != null) {
            this.itemId=bundle.getString("id");
            String opXml = bundle.getString("bivlOptionXml");
            if (opXml != null) {
                this.operationList = BivlOperationList.parse(opXml);
            }
        }

    }

    /**
     * The keys "bivlOptionXml" and "id" must match those read in onCreate. operations must be non-null.
     */
    public static Bundle createArguments(final BivlOperationList operations, final String id) {

        final Bundle bundle = new Bundle();

        bundle.putString("bivlOptionXml", operations.toXml());

        bundle.putString("id", id);

        return bundle;
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bivl_options_popup, container, false);

        this.progressBar = (ProgressBar) view.findViewById(R.id.bivl_progress);

        this.animator = (ViewAnimator) view.findViewById(R.id.bivl_option_animator);

        this.statusText = (TextView) view.findViewById(R.id.bivl_option_empty_text);

        this.operationListView = (ListView) view.findViewById(R.id.bivl_operation_list);

        this.operationListView.setEmptyView(this.statusText);

        this.parameterListView = (ListView) view.findViewById(R.id.bivl_parameter_list);

        // Both lists share statusText as their empty view, so whichever of showOperations or
        // showParameters ran last decides its text.
        this.parameterListView.setEmptyView(this.statusText);

        if (this.operationList != null) {
            showOperations(this.operationList);
        }

        return view;
    }

    /**
     * Builds the parameter list for one operation, then calls showNext to move the animator from
     * page 0 to page 1. onActivityCreated also calls this and afterwards sets child 1 explicitly.
     */
    private void showParameters(final BivlOperation operation) {

        final CdsParameterListAdapter adapter =
                new CdsParameterListAdapter(getActivity(), operation);

        this.statusText.setText("No content");

        this.parameterListView.setAdapter(adapter);

        this.parameterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {

                // The tapped index maps straight into getParameters, the same list the adapter
                // shows. Parameters with no action are ignored, and the listener must be set.
                final BivlParameter parameter = operation.getParameters().get(index);
                final BivlAction action = parameter.getAction();

                if (action != null)
                    BivlOptionsPopupFragment.this.listener.onAction(action,itemId);
            }
        });

        this.animator.showNext();
    }

    /**
     * The adapter and the click handler read this.operationList rather than the parameter. If the
     * list has no operations, the empty view shows "No item".
     */
    private void showOperations(final BivlOperationList operations) {

        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }

        if (operations == null || operations.getOperations().size() == 0) {
            this.statusText.setText("No item");
        }

        final CdsOperationListAdapter adapter =
                new CdsOperationListAdapter(getActivity(), this.operationList);

        this.operationListView.setAdapter(adapter);

        this.operationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {

                final BivlOperation operation =
                        BivlOptionsPopupFragment.this.operationList.getOperations().get(index);

                // An operation with its own action is reported straight away and the page does not
                // change.
                if (operation.getAction() != null) {
                    BivlOptionsPopupFragment.this.listener.onAction(operation.getAction(), itemId);
                    return;
                }

                // The index is stored before switching pages so that onSaveInstanceState can save
                // it as "ChildIndex".
                BivlOptionsPopupFragment.this.selectedIndex = index;

                BivlOptionsPopupFragment.this.showParameters(operation);
            }
        });
    }

    /**
     * Reads the operation list directly on each call. Each row shows the operation's
     * getDisplayString.
     */
    private static class CdsOperationListAdapter extends BaseAdapter {

        private class ViewHolder {
            TextView textView;
        }

        final private Context context;

        final private BivlOperationList operations;

        CdsOperationListAdapter(
                final Context context, final BivlOperationList operations) {

            this.context = context;

            this.operations = operations;
        }

        @Override
        public BivlOperation getItem(final int position) {

            return this.operations.getOperations().get(position);
        }

        @Override
        public int getCount() {

            return this.operations.getOperations().size();
        }

        @Override
        public long getItemId(final int position) {

            return position;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {

            // Inflates a row only when no recycled view is given. Reused rows keep their
            // ViewHolder in the tag.
            if (view == null) {

                view = LayoutInflater.from(this.context).inflate(R.layout.bivl_option_item, parent, false);

                final ViewHolder holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.bivl_option_text);
                view.setTag(holder);

            }

            final ViewHolder holder = (ViewHolder) view.getTag();

            final String name = this.operations.getOperations().get(position).getDisplayString();

            holder.textView.setText(name);

            return view;
        }
    }

    /**
     * Lists the parameters of one operation, rendering each display string as HTML.
     */
    private static class CdsParameterListAdapter extends BaseAdapter {

        private static class ViewHolder {
            TextView textView;
        }

        final private Context context;

        final private BivlOperation operation;

        CdsParameterListAdapter(final Context context, final BivlOperation operation) {

            this.context = context;

            this.operation = operation;
        }

        @Override
        public BivlParameter getItem(final int position) {

            return this.operation.getParameters().get(position);
        }

        @Override
        public int getCount() {

            return this.operation.getParameters().size();
        }

        @Override
        public long getItemId(final int position) {

            return position;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {

            if (view == null) {

                view = LayoutInflater.from(this.context).inflate(R.layout.bivl_option_item, parent, false);

                final ViewHolder holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.bivl_option_text);
                view.setTag(holder);


            }

            final ViewHolder holder = (ViewHolder) view.getTag();

            final String name =
                    this.operation.getParameters().get(position).getDisplayString();

            final String replacementText ="";

            // UTF-8 bytes of U+FFFC (object replacement character)
            final byte[] bytes = {(byte)0xEF, (byte)0xBF, (byte)0xBC};

            final String unwantedText = Utf8.decode(bytes);

            // The display string is parsed as legacy HTML and turned into plain text. Then every
            // newline and every occurrence of unwantedText is replaced by replacementText. For
            // example, "Low<br>High" parses to "Low\nHigh" and becomes "Low" + replacementText +
            // "High".
            holder.textView.setText(Html.fromHtml(name, Html.FROM_HTML_MODE_LEGACY).toString().replace("\n",replacementText).replace(unwantedText,replacementText));

            return view;
        }
    }

    /**
     * Returns true when it handled the key by going back from page 1 to page 0. On page 0 it calls
     * onDismiss and returns false.
     */
    @Override
    public boolean consumeKey() {

        if (this.statusText != null) {
            this.statusText.setVisibility(View.INVISIBLE);
        }

        if (this.animator != null && this.animator.getDisplayedChild() == 1) {

            // The back animations are set before switching, so returning to page 0 uses back_in
            // and back_out rather than the animations left from showNext.
            this.animator.setOutAnimation(getActivity(), R.anim.back_out);

            this.animator.setInAnimation(getActivity(), R.anim.back_in);

            this.animator.setDisplayedChild(0);

            return true;
        }

        if (this.listener != null) {
            this.listener.onDismiss();
        }

        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null && this.animator != null) {

            final int displayIndex = this.animator.getDisplayedChild();

            outState.putInt("DisplayIndex", displayIndex);

            // ChildIndex is written only for page 1, because the restore code reads it only on
            // that path.
            if (displayIndex == 1) {
                outState.putInt("ChildIndex", this.selectedIndex);
            }
        }
    }

    /**
     * Runs after onCreateView, so the animator and lists exist here. With no saved state, the page
     * set up in onCreateView stays as it is.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState == null) {
            return;
        }

        // getInt returns 0 when the key is missing, for example when the animator was null at save
        // time, so restore then takes the page-0 path.
        final int displayIndex = savedInstanceState.getInt("DisplayIndex");

        if (displayIndex != 1) {
            this.animator.setDisplayedChild(0);
            return;
        }

        final int childIndex = savedInstanceState.getInt("ChildIndex");

        // An index out of range, such as the initial -1, skips rebuilding the parameter list, yet
        // page 1 is still displayed below.
        if (this.operationList != null && (childIndex >= 0 && childIndex < operationList.getOperations().size())) {
            showParameters(this.operationList.getOperations().get(childIndex));
            this.selectedIndex = childIndex;
        }

        // Forces page 1 whatever page showNext landed on.
        this.animator.setDisplayedChild(1);
    }
}
