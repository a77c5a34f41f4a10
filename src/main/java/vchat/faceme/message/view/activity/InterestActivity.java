/*
 * Lets the user pick up to three interest labels from a list passed in through createIntent. It
 * then opens GroupRecommendActivity with the chosen label ids and closes itself. Each label
 * becomes a tappable TextView in a FlowLayout, and that view's selected state is the only record
 * of the choice. getSelectedIds reads the choices back by position.
 */
package vchat.faceme.message.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.internal.FlowLayout;
import com.innotech.deercommon.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vchat.common.base.view.TitleBaseActivity;
import vchat.common.entity.response.TagLabel;
import vchat.faceme.message.R;

public class InterestActivity extends TitleBaseActivity{

    private ArrayList<TagLabel> labels=new ArrayList<>();

    @BindView(R.id.done)
    TextView done;

    @BindView(R.id.flow_layout)
    FlowLayout flowLayout;

    private Integer[] selectedIds;

    /**
     * The labels go in as a Serializable extra under "labels", the key initData reads.
     */
    public static Intent createIntent(Context context, ArrayList<TagLabel> labels) {

        return new Intent(context, InterestActivity.class)
                .putExtra("labels", labels);
    }

    /**
     * Recounts the selections on each call. With 3 already selected it returns false.
     */
    private boolean canSelectMore() {
        Integer[] selected=getSelectedIds();
        return selected==null||selected.length<3;
    }

    @Override
    protected int getStatusBarColor() {
        StatusBarUtil.setLightMode(this);
        return R.color.common_white;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_interest;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ButterKnife.bind(this);
        getTitleView().setRightText("");

        this.labels= (ArrayList<TagLabel>) getIntent().getSerializableExtra("labels");

        for (int i = 0; i < labels.size();  i++) {

            final TextView child = (TextView) View.inflate(this,R.layout.flow_text,null);
            child.setText(labels.get(i).name);
            // A selected label can always be deselected. An unselected one is selected only while
            // fewer than three are, so a fourth tap on a new label is ignored.
            child.setOnClickListener(v->{
               boolean select= v.isSelected();
               if(canSelectMore()||select){
                   child.setSelected(!select);
               }


            });
            // Children are added in label order, so child index i matches labels[i].
            // getSelectedIds depends on that.
            flowLayout.addView(child);
        }

    }

    @OnClick(R.id.done)
    public void onViewClicked() {
        selectedIds = getSelectedIds();
        ArrayList<Integer> ids= new ArrayList<>();
        // getSelectedIds returns an array, possibly empty, so with nothing chosen an empty id list
        // is sent.
        if(selectedIds!=null&&selectedIds.length>0){
            ids.addAll(Arrays.asList(selectedIds));
        }
        startActivity(new Intent(this, GroupRecommendActivity.class)
                .putIntegerArrayListExtra("group_chat_groupid", ids));
        finish();
    }

    /**
     * Walks the labels by index and pairs each one with the flow layout child at the same index,
     * collecting the ids of selected labels.
     */
    public Integer[] getSelectedIds() {
        List<Integer> ids=new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            TextView view = (TextView) flowLayout.getChildAt(i);
            if (view.isSelected()) {
                ids.add(labels.get(i).id);
            }
        }
        return ids.toArray(new Integer[0]);
    }
}
