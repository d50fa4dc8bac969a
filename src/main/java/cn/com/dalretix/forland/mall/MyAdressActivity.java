/*
 * Lets the user view and edit a contact name, phone and address, and saves them in the UserToken
 * preferences. Each field is prefilled from its saved value. When that value is empty, the field
 * falls back to the UserBean passed in the intent extra "bean". Saving writes all three fields,
 * commits them, and returns RESULT_OK to the calling screen.
 */
package cn.com.dalretix.forland.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalretix.forland.Model.UserBean;
import cn.com.dalretix.forland.R;

public class MyAdressActivity extends Activity{
    private ImageView back;
    private TextView title;
    private EditText name;
    private EditText num;
    private EditText address;
    private Button baocun;
    private UserBean userbean;
    private SharedPreferences UserToken;
    private String names="";
    private String phones="";
    private String places="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_myadress);
        // Null when the intent carries no "bean" extra.
        userbean= (UserBean) this.getIntent().getSerializableExtra("bean");
        UserToken=getSharedPreferences("UserToken", Context.MODE_PRIVATE);
        // Created once here and reused by the save button's click listener.
        final SharedPreferences.Editor localEditor= UserToken.edit();
        back= (ImageView) findViewById(R.id.backimage);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title= (TextView) findViewById(R.id.title);
        title.setText("我的地址");
        phones= UserToken.getString("phone","");
        names= UserToken.getString("name","");
        places= UserToken.getString("place","");
        name= (EditText) findViewById(R.id.name);
        num= (EditText) findViewById(R.id.phone);
        address= (EditText) findViewById(R.id.adress);
        String tempphone;
        String tempname;
        String tempplace;
        // Without a bean, the saved values are used as they are, even when they are empty.
        if (userbean ==null){
            tempphone = phones;
            tempname = names;
            tempplace = places;
        }else {
            if (names.equals("")){
                tempname=userbean.name;
            }else {
                tempname=names;
            }
            if (phones.equals("")){
                tempphone=userbean.phone;
            }else {
                tempphone=phones;
            }
            if (places.equals("")){
                // The three parts are joined with no separator; for example, province "A", city
                // "B" and address "C" give "ABC".
                tempplace=userbean.province+userbean.city+ userbean.address;
            }else {
                tempplace=places;
            }

        }

        name.setText(tempname);
        num.setText(tempphone);
        address.setText(tempplace);
        baocun= (Button) findViewById(R.id.baocun);
        baocun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localEditor.putString("phone",num.getText().toString());
                localEditor.putString("name",name.getText().toString());
                localEditor.putString("place",address.getText().toString());
                // commit writes synchronously, so the new values are already stored when the
                // caller handles the result.
                localEditor.commit();
                Intent intent=new Intent();
                // The returned intent carries no data; the caller gets only RESULT_OK.
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }
}
