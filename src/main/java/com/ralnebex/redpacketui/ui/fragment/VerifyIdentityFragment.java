package com.ralnebex.redpacketui.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.utils.RPViews;

/**
 * Asks the user to prove who they are before paying on: by binding a bank card in their name.
 */
public class VerifyIdentityFragment extends Fragment {

    public static VerifyIdentityFragment newInstance(int type, String message) {
        VerifyIdentityFragment fragment = new VerifyIdentityFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout column = RPViews.column(getActivity());
        String message = getArguments().getString("message");
        RPViews.text(column, message == null || message.isEmpty() ? getString(R.string.rp_verify_hint) : message, 15, RPViews.DARK);
        RPViews.button(column, getString(R.string.title_add_bankcard), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
                intent.putExtra("bind_from_tag", 1);
                startActivity(intent);
                getActivity().finish();
            }
        });
        return column;
    }
}
