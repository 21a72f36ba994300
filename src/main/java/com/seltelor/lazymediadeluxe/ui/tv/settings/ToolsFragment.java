/*
 * Builds the tools page: an info-only version row, a link row that opens a web page, an update
 * check, an entry to the activation page and a logcat export. Clicks are dispatched on the ids 1
 * to 4. On each resume, refreshAuthState asks AccountVerifier whether the account is verified and
 * rewrites the description of the activation row. The nested AuthFragment shows either the
 * verified state with a Delete button, or a code field, a help link and the device accounts with
 * an Apply button. Applying stores the code and verifies it; deleting clears it and rebuilds the
 * rows.
 */
package com.seltelor.lazymediadeluxe.ui.tv.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidanceStylist.Guidance;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.util.Pair;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.update.UpdateChecker;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;
import com.seltelor.lazymediadeluxe.util.AccountVerifier;
import com.seltelor.lazymediadeluxe.util.SystemUtils;
import com.seltelor.lazymediadeluxe.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ToolsFragment extends GuidedStepFragment {

    public static ToolsFragment newInstance() {
        return new ToolsFragment();
    }


    @NonNull
    @Override
    public Guidance onCreateGuidance(Bundle savedInstanceState) {
        Context context = getActivity();
        return new Guidance(
                context.getResources().getString(R.string.settings_tools),
                context.getResources().getString(R.string.settings_tools_description),
                context.getResources().getString(R.string.settings),
                AppCompatResources.getDrawable(context, R.drawable.ic_settings_player)
        );
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new CustomGuidanceStylist();
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        return new ActionsStylist();
    }

    /**
     * Runs each time the page resumes, so the activation row shows the result of the latest
     * verification.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshAuthState();
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        // Info-only row with no id set; no click case handles it.
        actions.add(new GuidedAction.Builder(getActivity())
                .title(getResources().getString(R.string.settings_tools_versionapp))
                .description("0.27")
                .infoOnly(true)
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(2)
                .title("Homepage")
                .description("homepage.example")
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(1)
                .title(getResources().getString(R.string.settings_tools_update))
                .build());

        actions.add(new GuidedAction.Builder(getActivity())
                .id(3)
                .title(R.string.auth_versionpro)
                .build());

        actions.add(new GuidedAction.Builder(getActivity())
                .id(4)
                .title(getResources().getString(R.string.create_logcat))
                .build());
    }


    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        int action_id = (int) action.getId();
        switch (action_id){
            case 1:
                UpdateChecker.check(getActivity(), false);
                break;
            case 2:
                // If no app can handle the view intent, startActivity throws and the error is only
                // printed.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.homepage.example")));
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                AuthFragment authFragment = new AuthFragment();
                add(getFragmentManager(), authFragment);
                break;
            case 4:
                // Below Android 6 the storage permission needs no runtime grant, so the log is
                // saved directly. From Android 6 on it is saved only when the permission is
                // already granted; otherwise this click only asks for it and saves nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
                    } else {
                        SystemUtils.saveLogcat(getActivity(), true);
                    }
                } else {
                    SystemUtils.saveLogcat(getActivity(), true);
                }
                break;
        }
    }

    /**
     * Either verify callback rewrites row 3's description to the enabled or disabled text and
     * redraws that row; the row must already exist, which holds on resume because Leanback creates
     * the actions in onCreate.
     */
    private void refreshAuthState() {
        AccountVerifier.verifyAccount(getActivity(), new AccountVerifier.VerifyCallback() {

            @Override
            public void onVerified(String account) {
                findActionById(3).setDescription(getString(R.string.auth_enable));
                notifyActionChanged(findActionPositionById(3));
            }

            @Override
            public void onNotVerified() {
                findActionById(3).setDescription(getString(R.string.auth_disable));
                notifyActionChanged(findActionPositionById(3));
            }
        });
    }



    /**
     * Activation page whose rows depend on verification: a single info row when verified,
     * otherwise heading rows (id -1), an editable code row (id 1), a help link (id 2) and one info
     * row per device account (id 0). The button ids 10 and 11 apply or delete the code.
     */
    public static class AuthFragment extends GuidedStepFragment{

        @NonNull
        @Override
        public Guidance onCreateGuidance(Bundle savedInstanceState) {
            Context context = getActivity();
            return new Guidance(
                    context.getResources().getString(R.string.auth_group_activate),
                    context.getResources().getString(R.string.auth_desc),
                    context.getResources().getString(R.string.settings),
                    AppCompatResources.getDrawable(context, R.drawable.ic_settings_player)
            );
        }

        @Override
        public GuidanceStylist onCreateGuidanceStylist() {
            return new CustomGuidanceStylist();
        }

        @Override
        public GuidedActionsStylist onCreateActionsStylist() {
            return new ActionsStylist();
        }

        @Override
        public void onCreateActions(final List<GuidedAction> actions, Bundle savedInstanceState) {
            Activity context = getActivity();

            // GET_ACCOUNTS is requested at runtime only above Android 5.1, and the rows below are
            // built at once without waiting for the answer.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if ((ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS))
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
                }
            }

            // Fills the rows from the verification result: the single enabled row when an account
            // is verified, otherwise the activation form.
            AccountVerifier.verifyAccount(getActivity(), new AccountVerifier.VerifyCallback() {

                @Override
                public void onVerified(String account) {
                    actions.addAll(AuthFragment.this.buildEnabledActions(account));
                }

                @Override
                public void onNotVerified() {
                    actions.addAll(AuthFragment.this.buildAccountActions());
                }
            });
        }

        /**
         * Replaces the whole row list after the stored code changes, using the same two builders
         * as onCreateActions.
         */
        public void refreshActions() {
            AccountVerifier.verifyAccount(getActivity(), new AccountVerifier.VerifyCallback() {
                @Override
                public void onVerified(String account) {
                    setActions(AuthFragment.this.buildEnabledActions(account));
                }

                @Override
                public void onNotVerified() {
                    setActions(AuthFragment.this.buildAccountActions());
                }
            });
        }

        //вернуть список действий при работающей версии
        private List<GuidedAction> buildEnabledActions(String account) {
            // Holds a single row whose description formats the verified account and the stored
            // code; onCreateButtonActions relies on this list having exactly one row.
            List<GuidedAction> actions = new ArrayList<>();

            actions.add(new GuidedAction.Builder(getActivity())
                    .title(R.string.auth_enable)
                    .description(String.format(getString(R.string.auth_enable_detal), account, AppPreferences.getAuth(getActivity())))
                    .build());

            return actions;
        }

        //вернуть список действий при заблокированной версии
        private List<GuidedAction> buildAccountActions() {
            Activity context = getActivity();

            List<GuidedAction> actions = new ArrayList<>();

            // Heading rows use id -1 and carry only a title.
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(-1)
                    .title(getString(R.string.auth_group_activate).toUpperCase())
                    .build());
            // The title of this editable row holds the stored code, and the user edits the title
            // itself; case 10 in onGuidedActionClicked reads it back through id 1.
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(1)
                    .title(AppPreferences.getAuth(context))
                    .description(R.string.auth_activation_code)
                    .editable(true)
                    .build());

            actions.add(new GuidedAction.Builder(getActivity())
                    .id(2)
                    .title(R.string.auth_faq)
                    .description("homepage.example")
                    .build());

            actions.add(new GuidedAction.Builder(getActivity())
                    .id(-1)
                    .title(getString(R.string.auth_group_listaccountd).toUpperCase())
                    .build());

            // A null account list is skipped, leaving only the form rows. Each account becomes an
            // info-only row with id 0; the androidid type gets the warning text and any other type
            // gets the recommended text.
            ArrayList<Pair<String, AccountVerifier.AccountType>> accounts = AccountVerifier.getAccountsWithTypes(context);
            if (null != accounts) {
                for (Pair<String, AccountVerifier.AccountType> account : accounts) {
                    actions.add(new GuidedAction.Builder(getActivity())
                            .id(0)
                            .title(account.first.toString())
                            .description(account.second == AccountVerifier.AccountType.androidid ? R.string.auth_warning : R.string.auth_recomended)
                            .infoOnly(true)
                            .build());
                }
            }

            return actions;
        }

        @Override
        public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // Picks the button by row count. The verified list has exactly one row and gets Delete
            // (id 11); the activation form has at least four rows and gets Apply (id 10). For
            // example, with two device accounts the form has 4 + 2 = 6 rows, so Apply is shown.
            if (getActions().size() == 1) {
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(11)
                        .title(getString(R.string.delete))
                        .build());
            } else {
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(10)
                        .title(getString(R.string.apply))
                        .build());
            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            Activity context = getActivity();

            switch ((int) action.getId()) {
                // If no app can open the help page, a warning toast is shown along with the
                // printed error.
                case 2:
                    {
                        try {
                            startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.homepage.example/index.php?controller=page&action=view&id_page=7"))
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showWarningRes(context, R.string.lmdpro_msg);
                        }
                    }
                    break;
                case 10:
                    {
                        // Saves the edited code before verifying, so AccountVerifier checks the
                        // new value. On success the change is marked and the page is popped; on
                        // failure the code stays stored and only an error toast appears.
                        AppPreferences.setAuth(context, findActionById(1).getTitle().toString());

                        AccountVerifier.verifyAccount(getActivity(), new AccountVerifier.VerifyCallback() {

                            @Override
                            public void onVerified(String account) {
                                AppPreferences.markChanged();
                                ToastUtils.showWarningRes(getActivity(), R.string.auth_enable);
                                getFragmentManager().popBackStack();
                            }

                            @Override
                            public void onNotVerified() {
                                ToastUtils.showErrorRes(getActivity(), R.string.auth_disable);
                            }
                        });
                    }
                    break;
                case 11:
                    {
                        // Clears the stored code, marks the change and rebuilds the rows from a
                        // fresh verification.
                        AppPreferences.clearAuth(context);
                        AppPreferences.markChanged();
                        refreshActions();
                    }
                    break;
            }
        }
    }


}
