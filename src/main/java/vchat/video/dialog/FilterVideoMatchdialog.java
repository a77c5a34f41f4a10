/*
 * Bottom sheet where the user picks a match filter (female, male or unlimited) and then confirms
 * it through a listener. The constructor stores the VIP and new-user flags, both prices and the
 * listener. onViewCreated finds the views, preselects a gender and only then binds the clicks.
 * Each select method clears all three options, marks one, switches between the price row and the
 * go text, shows the matching price and records the choice in selectedType.
 */
package vchat.video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import vchat.common.manager.UserManager;
import vchat.common.mvp.BottomFragmentDialog;
import vchat.video.R;

public class FilterVideoMatchdialog extends BottomFragmentDialog {
    /**
     * Choice code sent to the listener as-is: 2 for female, 1 for male, 0 for unlimited.
     */
    private int selectedType;
    private AppCompatTextView femaleView, maleView, unlimitedView, goView, priceView;
    private MatchListener listener;
    /**
     * Read only by selectUnlimited, together with isNewUser, to decide whether the go text
     * replaces the price row.
     */
    private boolean isVipUser;
    private boolean isNewUser;
    private ConstraintLayout matchLayout;
    /**
     * price is shown for female and male, unlimitedPrice for unlimited.
     */
    private int price;
    private int unlimitedPrice;

    public interface MatchListener {
        void onMatchSelected(int type);
    }

    private void selectFemale() {
        // Clearing first leaves exactly one of the three options selected.
        clearSelection();
        femaleView.setSelected(true);
        matchLayout.setVisibility(View.VISIBLE);
        // Gendered choices always show the price row, undoing the layout unlimited may have set.
        goView.setVisibility(View.GONE);
        // Concatenating with "" turns the int into its digits, e.g. 30 becomes "30".
        priceView.setText(price + "");
        selectedType = 2;
    }

    private void selectMale() {
        clearSelection();
        maleView.setSelected(true);
        matchLayout.setVisibility(View.VISIBLE);
        goView.setVisibility(View.GONE);
        priceView.setText(price + "");
        selectedType = 1;
    }

    private void clearSelection() {
        femaleView.setSelected(false);
        maleView.setSelected(false);
        unlimitedView.setSelected(false);
    }

    private void bindClickListeners(View view) {
        view.findViewById(R.id.arrow).setOnClickListener(v -> dismiss());

        view.findViewById(R.id.cl_action).setOnClickListener(v -> {
            if (listener != null) {
                listener.onMatchSelected(selectedType);
            }
            dismiss();
        });

        femaleView.setOnClickListener(v -> selectFemale());
        maleView.setOnClickListener(v -> selectMale());
        unlimitedView.setOnClickListener(v -> selectUnlimited());
    }


    /**
     * An instance built here has a null listener and both prices at 0, so it shows "0" and the
     * action button only dismisses.
     */
    public FilterVideoMatchdialog() {

    }

    private void selectUnlimited() {
        clearSelection();
        unlimitedView.setSelected(true);
        priceView.setText(unlimitedPrice + "");
        // For example, isVipUser false and isNewUser true still shows the go text and hides the
        // price row.
        if (isVipUser || isNewUser) {
            goView.setVisibility(View.VISIBLE);
            matchLayout.setVisibility(View.GONE);
        } else {
            matchLayout.setVisibility(View.VISIBLE);
            goView.setVisibility(View.GONE);

        }
        selectedType = 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filter_video_match_dialog, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        femaleView = view.findViewById(R.id.female);
        maleView = view.findViewById(R.id.tv_male);
        unlimitedView = view.findViewById(R.id.unlimited);
        goView = view.findViewById(R.id.tv_go);
        matchLayout = view.findViewById(R.id.cl_match);
        priceView = view.findViewById(R.id.price_match);
        priceView.setText(price + "");
        // Sex code 2 preselects male and any other value preselects female, so selectedType starts
        // at 1 or 2, never 0.
        int sex = UserManager.getInstance().getUserInfo().getSex();
        if (sex == 2) {
            selectMale();
        } else {
            selectFemale();
        }
        // Listeners are bound after the views above are found, because the select methods they
        // call use those fields.
        bindClickListeners(view);
    }

    /**
     * Note the argument order: unlimitedPrice comes before price.
     */
    public FilterVideoMatchdialog(boolean isVipUser, boolean isNewUser, int unlimitedPrice, int price, MatchListener listener) {
        this.isVipUser = isVipUser;
        this.isNewUser = isNewUser;
        this.listener = listener;
        this.unlimitedPrice = unlimitedPrice;
        this.price = price;
    }

}
