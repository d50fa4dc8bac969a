/*
 * Shows the page for a user who is not signed in, with a login link, a cart row and an about row.
 * The login link and the cart row both open LoginActivity with the same exit transition, and the
 * about row opens AboutOrHelpActivity.
 */
package cn.com.dalretix.forland.Personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalretix.forland.R;

public class PersonNoLoginFragment extends Fragment{

    private TextView login;
    private RelativeLayout cartButton, aboutButton;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the fragment is not attached, nothing is inflated and null is returned.
        if(getActivity()!=null){
            rootView = inflater.inflate(R.layout.layout_nologin, container, false) ;
            findbyid();
        }
        return rootView;
    }

    private void findbyid() {
        login = (TextView) rootView.findViewById(R.id.login);
        login.setOnClickListener(new myclick());
        cartButton = (RelativeLayout) rootView.findViewById(R.id.gouwu);
        cartButton.setOnClickListener(new myclick());
        aboutButton = (RelativeLayout) rootView.findViewById(R.id.about);
        aboutButton.setOnClickListener(new myclick());
    }

    /**
     * Dispatches by view id; each row gets its own stateless instance.
     */
    private class myclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login:
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    // Applied right after startActivity, so it sets the transition for this
                    // activity switch; no enter animation is given (0).
                    getActivity().overridePendingTransition(0,R.anim.push_bottom1_in);
                    break;
                case R.id.about:
                    Intent aboutIntent = new Intent(getActivity(), AboutOrHelpActivity.class);
                    startActivity(aboutIntent);
                    break;
                // The cart needs a signed-in user, so this row leads to the login screen instead
                // of the cart.
                case R.id.gouwu:
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                    getActivity().overridePendingTransition(0,R.anim.push_bottom1_in);
                    break;

            }

        }
    }
}
