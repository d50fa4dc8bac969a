/*
 * Hosts the personal page and places either the signed-in or the signed-out child fragment into
 * R.id.personfragment, based on the token stored in the "UserToken" preferences. The choice is
 * made again on every onResume and whenever an EventBus "login" event arrives. Both child
 * fragments are created once with this fragment and reused on each replace. EventBus registration
 * follows the view's lifetime.
 */
package cn.com.dalretix.forland.Personal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.firstEvent;
import cn.com.dalretix.forland.R;

import de.greenrobot.event.EventBus;

public class PersonalFragment extends Fragment {

    private SharedPreferences UserToken;
    private String Token;
    private View rootView;
    private String TAG = "ALL";
    /**
     * Single instances are kept, so switching back and forth replaces the same objects instead of
     * creating new ones.
     */
    private PersonNoLoginFragment NoLogin = new PersonNoLoginFragment();
    private PersonLoginFragment Login = new PersonLoginFragment();
    private TextView title, view;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_personfragment, container, false);
        // Matched by the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        title =(TextView)rootView.findViewById(R.id.title);
        title.setText("个人中心");
        return rootView;
    }

    /**
     * Called by EventBus on the main thread; only the "login" message triggers a switch.
     */
    public void onEventMainThread(firstEvent events){
        String msg = events.getMsg();
        if ("login".equals(msg)) {
            UserToken = getActivity().getSharedPreferences("UserToken", Context.MODE_PRIVATE);
            Token = UserToken.getString("Token", "Yes");
            if (Token.equals("Yes")) {
                // commit() schedules the transaction, so the child fragment is swapped after this
                // method returns, not immediately.
                getChildFragmentManager().beginTransaction().replace(R.id.personfragment, NoLogin).commit();
            } else {
                getChildFragmentManager().beginTransaction().replace(R.id.personfragment, Login).commit();
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        UserToken = getActivity().getSharedPreferences("UserToken", Context.MODE_PRIVATE);
        Token = UserToken.getString("Token", "Yes");
        // The default "Yes" means no token was saved; that or an empty token shows the signed-out
        // page.
        if (Token.equals("Yes")||Token.equals("")) {
            getChildFragmentManager().beginTransaction().replace(R.id.personfragment, NoLogin).commit();
        } else {
            getChildFragmentManager().beginTransaction().replace(R.id.personfragment, Login).commit();

        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
