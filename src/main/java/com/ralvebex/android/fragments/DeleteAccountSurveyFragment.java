/*
 * Shows a delete-account survey as a list dialog and sends the answers to the server. onCreate
 * builds one selectable item per entry of two parallel string-array resources and wraps them in an
 * adapter, so it must run before onCreateView, which attaches that adapter, a title layout, a
 * Delete button and a Cancel button. Row clicks come back through onSelectableItemClicked, which
 * copies the selection into mQuestions and re-checks the Delete button. Delete therefore stays
 * disabled until at least one answer is selected. Pressing it sends the whole list to
 * ApiClient.sendDeleteAccount and reports the outcome to the optional OnDeleteAccountListener, and
 * only success dismisses the dialog.
 */
package com.ralvebex.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvebex.android.R;
import com.ralvebex.android.adapters.SelectableItemListAdapter;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.interfaces.SelectableApiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeleteAccountSurveyFragment
        extends ListDialogFragment
        implements SelectableItemListAdapter.SelectableItemClickListener {

    /**
     * Receives the result of the delete request: success fires just before the dialog dismisses
     * itself, while failure covers onFailure and both onError variants and leaves the dialog open.
     */
    public interface OnDeleteAccountListener {

        void onDeleteAccountSuccess();

        void onDeleteAccountFailure();

    }

    /**
     * Code of the one question that carries an extra expanded title and message; a selection
     * change on it also redraws its row.
     */
    private static final String expandedMessageQuestionCode = "10";

    /**
     * Built once in onCreate and shared with the adapter and the API call; each item holds its own
     * selection state.
     */
    private ArrayList<SelectableApiItem> mQuestions;

    private Button mDeleteButton;
    private SelectableItemListAdapter mAdapter;
    /**
     * Stays null unless setOnDeleteAccountSuccessListener is called, in which case results are
     * dropped and only the dismiss on success happens.
     */
    @Nullable private OnDeleteAccountListener mOnDeleteAccountListener;

    static DeleteAccountSurveyFragment newInstance() {
        return new DeleteAccountSurveyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);

        mQuestions = new ArrayList<>();
        String[] questions = getResources().getStringArray(R.array.delete_account_survey_questions_array);
        String[] questionCodes = getResources().getStringArray(R.array.delete_account_survey_questions_array_codes);

        // Both arrays are read by the same index, so the codes array needs at least as many
        // entries as the questions array; extra codes are ignored, and a missing one throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < questions.length; ++i) {
            SelectableApiItem apiItem = new SelectableApiItem(questions[i], questionCodes[i]);
            if (questionCodes[i].equals(expandedMessageQuestionCode)) {
                apiItem.setExpandedTitle(getContext().getString(R.string.delete_account_dont_go_title));
                apiItem.setExpandedMessage(getContext().getString(R.string.delete_account_dont_go_message));
            }

            mQuestions.add(apiItem);
        }

        // The fragment is passed as the click listener, so row selections route back into
        // onSelectableItemClicked.
        mAdapter = new SelectableItemListAdapter(mQuestions, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setAdapter(mAdapter);

        addTitleView(R.layout.layout_delete_account_survey_titles);

        mDeleteButton = addButton(getString(R.string.button_delete),
                                  ContextCompat.getColor(getContext(), R.color.red_button_text_color_state_list),
                                  true,
                                  false,
                                  new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                           // The full list goes out, selected and unselected items
                                           // alike.
                                           ApiClient.sendDeleteAccount(mQuestions, new ResponseAware<Results.GenericResult>(DeleteAccountSurveyFragment.this) {
                                               @Override
                                               public void onSuccess(Results.GenericResult result) {
                                                   if (mOnDeleteAccountListener != null) {
                                                       mOnDeleteAccountListener.onDeleteAccountSuccess();
                                                   }

                                                   // Only this path closes the dialog, so after a
                                                   // failure the user can press Delete again.
                                                   animatedDismiss();
                                               }

                                               @Override
                                               public void onFailure(int code, String errorBody) {
                                                   if (mOnDeleteAccountListener != null) {
                                                       mOnDeleteAccountListener.onDeleteAccountFailure();
                                                   }
                                               }

                                               @Override
                                               public void onError(List<String> generalErrors, Map<String, List<String>> fieldErrors, Map<String, String> fieldErrorMessages) {
                                                   if (mOnDeleteAccountListener != null) {
                                                       mOnDeleteAccountListener.onDeleteAccountFailure();
                                                   }
                                               }

                                               // The extra response object is ignored and the plain
                                               // onError runs, so both error variants report the
                                               // same failure.
                                               @Override
                                               public void onError(List<String> generalErrors, Map<String, List<String>> fieldErrors, Map<String, String> fieldErrorMessages, Results.GenericResultWithExtendedErrors errorsResponse) {
                                                   onError(generalErrors, fieldErrors, fieldErrorMessages);
                                               }
                                           });
                                       }
                                   });

        // Replaces the single color given to addButton with the state list, so the text color can
        // follow the enabled state set by evaluateDeleteButtonState.
        mDeleteButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.red_button_text_color_state_list));
        // Must follow the assignment of mDeleteButton, which evaluateDeleteButtonState
        // dereferences; with nothing selected yet, Delete starts disabled.
        evaluateDeleteButtonState();

        addButton(getString(R.string.button_cancel),
                  ContextCompat.getColor(getContext(), R.color.blue_denim),
                  false,
                  false,
                  new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {
                          animatedDismiss();
                      }
                  });

        return view;
    }

    @Override
    public void onItemClicked(int position) {
        // Do nothing
    }

    @Override
    public void onSelectableItemClicked(SelectableApiItem item, boolean isSelected) {
        // Set the questions accordingly
        for (SelectableApiItem listItem : mQuestions) {
            // Matching uses SelectableApiItem.equals; the first match takes the clicked item's own
            // flag, and the isSelected parameter is not read.
            if (item.equals(listItem)) {
                listItem.setIsSelected(item.getIsSelected());
                break;
            }
        }

        // If we selected the don't go question, update list
        int itemPos = mQuestions.indexOf(item);
        // The -1 check skips the redraw when indexOf finds no equal item; other questions need no
        // redraw here.
        if (item.getApiParam().equals(expandedMessageQuestionCode) && itemPos != -1) {
            mAdapter.notifyItemChanged(itemPos);
        }

        // Check for delete button state
        evaluateDeleteButtonState();
    }

    /**
     * Enables Delete when any item is selected; for example, deselecting the only selected answer
     * leaves no match, so Delete turns disabled, and an empty list keeps it disabled.
     */
    private void evaluateDeleteButtonState() {
        boolean hasSelection = false;
        for (SelectableApiItem item : mQuestions) {
            if (item.getIsSelected()) {
                hasSelection = true;
                break;
            }
        }

        mDeleteButton.setEnabled(hasSelection);
    }

    public void setOnDeleteAccountSuccessListener(OnDeleteAccountListener listener) {
        mOnDeleteAccountListener = listener;
    }

}
