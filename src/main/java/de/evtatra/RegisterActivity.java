/*
 * Registers a new account: the user enters a username, an email address and a password twice, and
 * a radio button picks the gender code. The key listener lets Enter move from the username field
 * to the password field, and Enter in the password field presses the register button. On submit,
 * registerBtnPressed checks the password length and that both password fields match. It then posts
 * the form on a background thread and reads the XML answer for its message and success elements.
 * Each result, including errors, is shown as a toast through showToast on the UI thread.
 */
package de.evtatra;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class RegisterActivity extends Activity implements View.OnKeyListener,CompoundButton.OnCheckedChangeListener, android.widget.AdapterView.OnItemClickListener{

    /**
     * Clicked in code when Enter goes down in the first password field, so the keyboard can submit
     * the form without a tap.
     */
    private Button registerButton;
    /**
     * When checked, the gender value posted is "1"; in every other case it is "2".
     */
    private RadioButton herr;
    private EditText email, user, pass, pass2;
    private String Gender, UserName;
    private GlobalSettings globalSettings;
    Bundle instanceState;
    private boolean firstRun = true;
    /**
    * Initialisierung alle Ansichten
    * @param saved Bundle
    */
    @Override
    public void onCreate(Bundle saved)
    {
        super.onCreate(saved);
        instanceState = saved;
        setContentView(R.layout.profile_register);
        herr = (RadioButton) findViewById(R.id.radio1);

        user = (EditText) findViewById(R.id.regusername);
        email = (EditText) findViewById(R.id.regemail);
        pass = (EditText) findViewById(R.id.regpassword);
        pass2 = (EditText) findViewById(R.id.regpassword2);

        registerButton = (Button)findViewById(R.id.regsubmit);
        // All four fields share onKey, but only the username and first password fields react to
        // Enter. Keys in the email and repeat-password fields always return false and keep their
        // default handling.
        user.setOnKeyListener(this);
        email.setOnKeyListener(this);
        pass.setOnKeyListener(this);
        pass2.setOnKeyListener(this);
    }
    /**
    * Wenn eine Taste gedrückt wurde
    * @param v View
    * @param keyCode int
    * @param event KeyEvent
    * @return boolean
    */        
    public boolean onKey(View v, int keyCode, KeyEvent event) {

    if(v.getId() == R.id.regusername)
    {
        // Enter on the username field moves to the password field, brings up the soft keyboard
        // for it and consumes the key.
        if((event.getAction() == KeyEvent.ACTION_DOWN)&&(keyCode == KeyEvent.KEYCODE_ENTER))
        {
            pass.requestFocus();
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(pass, InputMethodManager.SHOW_IMPLICIT);
            return true;
        }
        else
        {
            return false;
        }
    }

    else{
        // Only a key-down Enter in the first password field is consumed. Key-up events and all
        // other keys return false, so typed characters still reach the field.
        if(v.getId() == R.id.regpassword)
        {
            if(event.getAction() == KeyEvent.ACTION_DOWN)
            {
                if(keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    registerButton.performClick();
                    return true;
                }
            }
            return false;
        }
        else
        {
            return false;
        }
    }
    }

    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    /**
    * Wenn der Button gedrückt wurde die Registrierung an den Server schicken
    * @param v View
    */
    public void registerBtnPressed(View v) {

    // A new client is created for every press; a sent request shuts it down when answered.
    final HttpClient httpClient = new DefaultHttpClient();
    // The target address comes from a string resource, so it can change without touching this
    // code.
    HttpPost httpPost = new HttpPost(getString(R.string.register_URL));

    // Length is checked first. A 7-character password such as "abc1234" gets the length toast even
    // when both fields match, and only passwords of 8 or more characters reach the equality check.
    if(pass.getText().toString().length()<8)
    {
        Toast errornotice = Toast.makeText(this, "Das Passwort muss mindestens 8 Zeichen enthalten!", Toast.LENGTH_SHORT);
        errornotice.show();
    }
    else if(!pass.getText().toString().equals(pass2.getText().toString())||(pass.getText().toString().length()<8))
    {
        Toast errornotice = Toast.makeText(this, "Die Passwörter stimmen nicht überein!", Toast.LENGTH_SHORT);
        errornotice.show();
    }
        else{

            //Post Data
            final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    4);

            if(herr.isChecked())
                Gender = "1";
            else
                Gender = "2";

            // The four values are sent form-encoded as UTF-8 under the names gender, user, email
            // and password. The repeated password is only compared locally and is never sent.
            nameValuePairs.add(new BasicNameValuePair("gender", Gender));
            nameValuePairs.add(new BasicNameValuePair("user", user.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("email", email.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("password", pass.getText().toString()));

            // The request runs in the background; its answer is shown on the UI thread.
            new Thread(new Runnable() { public void run() {
            //Encoding POST data
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

                //making POST request.
                HttpResponse response = httpClient.execute(httpPost);
                // The whole answer body is read as UTF-8 text and logged before parsing, so the
                // raw server reply shows up in the log under the registerxml tag.
                String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
                Log.d("registerxml", responseBody);


                DocumentBuilderFactory dbf =
                 DocumentBuilderFactory.newInstance();
                 // Entities in the server response are not expanded
                 dbf.setExpandEntityReferences(false);
                 DocumentBuilder db;
                 db = dbf.newDocumentBuilder();
                 InputSource is = new InputSource(new StringReader(responseBody));
                 Document doc = db.parse(is);
                 // The document's first child is treated as the root, and only its direct children
                 // are searched. If an element name repeats, the last occurrence's text wins.
                 Node root = doc.getFirstChild();

                 String message = "";
                 String success = "";

                 Log.d("registerxml", "Child :" + root.getChildNodes().getLength());

                 for(int i = 0; i < root.getChildNodes().getLength(); i++) {
                    if(root.getChildNodes().item(i).getNodeName().equals("message"))
                       message = root.getChildNodes().item(i).getTextContent();
                    if(root.getChildNodes().item(i).getNodeName().equals("success"))
                       success = root.getChildNodes().item(i).getTextContent();
                 }

                 // Only a success text of exactly "0" shows the server's message. Any other value,
                 // including the empty default when no success element exists, shows the
                 // account-created notice.
                 if(success.equals("0"))
                 {
                    showToast("" + message, Toast.LENGTH_SHORT);
                 }
                 else
                {
                    showToast("Der Account wurde erfolgreich angelegt!\nZur Freischaltung bitte den Aktivierungslink in der eben zugesendeten E-Mail bestätigen.", Toast.LENGTH_LONG);
                }
            }
            catch (Exception e)
           {
                // A network or parse error is logged and told to the user.
                Log.d("registerxml", "error: " + e.toString() );
                showToast("Es ist leider ein Fehler aufgetreten bitte versuchen Sie es noch einmal!", Toast.LENGTH_SHORT);
           }
            finally
           {
                // Runs after success and after any error alike, so the client created for this
                // press is shut down once the request ends.
                httpClient.getConnectionManager().shutdown();
           }
            } }).start();

    }
    }

    /** Shows a toast on the UI thread, from wherever the answer arrives. */
    private void showToast(final String text, final int duration) {
        runOnUiThread(new Runnable() { public void run() {
            Toast.makeText(RegisterActivity.this, text, duration).show();
        } });
    }

}
