/*
 * Downloads a chat's messages from the server page by page with blocking Retrofit calls and stores
 * new ones in the local MessageDataSource database. onHandleIntent reads the chat id from the "id"
 * extra and runs getAllMessages, which learns the page count from the first response. getChat
 * followed by getMessages is a second path: it first processes the chat record and then derives
 * the page count from the chat's total. Both paths skip messages that are already stored and
 * report the outcome with BROADCAST_MESSAGE or BROADCAST_MESSAGE_FAILED.
 */
package com.priviro.services.background;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.priviro.services.AppSettings;
import com.priviro.services.db.MessageDataSource;
import com.priviro.services.home.chat.FragmentChats;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.VMessage;
import com.priviro.services.model.VMessageChat;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

import timber.log.Timber;

public class GetMessagesIntent extends IntentService {

    /**
     * The name passed to super names the IntentService worker thread.
     */
    public GetMessagesIntent() {
        super("com.priviro.services.background.GetMessagesIntent");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Defaults to an empty id when the "id" extra is missing; an intent with no extras at all
        // fetches nothing.
        String chatId = "";
        Bundle b = intent.getExtras();
        if (b != null) {
            if (b.containsKey("id")) {
                chatId = b.getString("id");
            }
            getAllMessages(chatId);
        }
    }

    /**
     * Fetches the chat record synchronously, hands it to MessageSyncIntent.processChat, then pulls
     * its messages using the returned chat's id and total_count. An empty chatId skips everything.
     */
    private void getChat(final String chatId) {
        if (!Utility.isEmpty(chatId)) {
            AppSettings.getAccessToken(new GetTokenCallback() {

                @Override
                public void success(String accessToken) {
                    Response<ResponseWrapper<VMessageChat>> response;
                    try {
                        // execute() blocks the calling thread. IOExceptions are only printed, so a
                        // failed request sends no broadcast.
                        response = RestClient.get().getChat(chatId, accessToken).execute();
                        if ((!Utility.isEmpty(response)) && response.isSuccessful() &&
                                (!Utility.isEmpty(response.body()))) {

                            try {
                                VMessageChat vMessageChat =
                                        MessageSyncIntent.processChat(getApplicationContext(),
                                                response.body().getData(),
                                                true,
                                                false,
                                                false);

                                getMessages(vMessageChat.id, vMessageChat.getTotal_count());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(String msg) {
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(getApplicationContext(), null, throwable, false);
                }
            });
        }
    }

    private void getAllMessages(final String chatId) {
        AppSettings.getAccessToken(new GetTokenCallback() {

            @Override
            public void success(String accessToken) {
                // lastPage starts at -1 to mean not yet known; the first successful response fills
                // it in.
                int page = 1;
                int lastPage = -1;
                Response<ResponseWrapper<List<VMessage>>> messagesResponseWrapperResponse;
                MessageDataSource sourceM = new MessageDataSource(getApplicationContext());

                try {
                    // A do-while, so the first page is requested before lastPage is known. Example
                    // with lastPage 3: pages 1, 2 and 3 are fetched, ++page makes page 4, the loop
                    // ends, and 4 > 3 sends BROADCAST_MESSAGE.
                    do {
                        messagesResponseWrapperResponse = RestClient.get().getChatMessages(chatId, page, accessToken).execute();
                        if (messagesResponseWrapperResponse != null && messagesResponseWrapperResponse.isSuccessful()&&!Utility.isEmpty(messagesResponseWrapperResponse.body())) {
                            ResponseWrapper<List<VMessage>> messagesResponseWrapper = messagesResponseWrapperResponse.body();
                            // Opened for each page and closed at the end of it; the finally block
                            // closes it on the paths that break out early.
                            sourceM.open();

                            if (lastPage < 0) {
                                lastPage = messagesResponseWrapper.lastPage;

                                // lastPage 0 means an empty chat. The loop breaks with page still
                                // 1, and because 1 > 0 the success broadcast below is still sent.
                                if (lastPage == 0) {
                                    Timber.d("Chat is empty");
                                    break;
                                }
                                else {
                                    Timber.d("Last page of chat :" + lastPage);
                                }
                            }
                            if (!Utility.isEmpty(messagesResponseWrapper.getData())) {
                                for (VMessage vMessage : messagesResponseWrapper.getData()) {
                                    vMessage = FragmentChats.prepareMessage(getApplicationContext(), vMessage);
                                    // A message is stored only when prepareMessage returns it, no
                                    // stored message has its messageId, and either no stored
                                    // message has its nonce or the nonce is "Support" in any case
                                    // while AppSettings.professional_id differs from the literal
                                    // in the condition.
                                    if (vMessage != null &&
                                            sourceM.getMessageByMessageId(vMessage.messageId)
                                                    == null &&
                                            (("Support".equalsIgnoreCase(vMessage.nonce) && !"1849".equals(AppSettings.professional_id)) ||
                                                    sourceM.getMessageByNonce(vMessage.nonce) == null)) {
                                        sourceM.createMessage(vMessage);
                                    }
                                }
                            }
                            else{
                                // A page without data counts as a failure, even past the first
                                // page, and stops paging.
                                Intent i = new Intent(AppSettings.BROADCAST_MESSAGE_FAILED);
                                getApplicationContext().sendBroadcast(i);
                                break;
                            }
                            sourceM.close();
                            Timber.d("page: " + page + ", lastPage: " + lastPage);
                        }
                        else {
                            // A null, unsuccessful or bodyless response stops paging with the
                            // failed broadcast. page then stays at or below lastPage, or lastPage
                            // is still -1, so the success broadcast below is skipped.
                            Intent i = new Intent(AppSettings.BROADCAST_MESSAGE_FAILED);
                            getApplicationContext().sendBroadcast(i);
                            break;
                        }
                    } while (++page <= lastPage);

                    // lastPage >= 0 rules out a first page that never succeeded. page > lastPage
                    // holds only after the loop ran out normally or broke on an empty chat.
                    if (lastPage >= 0 && page > lastPage) {
                        Intent i = new Intent(AppSettings.BROADCAST_MESSAGE);
                        getApplicationContext().sendBroadcast(i);
                    }
                } catch (Exception e) {
                    // Any exception, including an IOException from execute(), sends the failed
                    // broadcast.
                    e.printStackTrace();
                    Intent i = new Intent(AppSettings.BROADCAST_MESSAGE_FAILED);
                    getApplicationContext().sendBroadcast(i);
                } finally {
                    // Closes the source on every exit, including the breaks and exceptions that
                    // skip the close inside the loop.
                    sourceM.close();
                }

            }

            @Override
            public void failure(String msg) {
                // A missing token shows an error and sends no broadcast.
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getApplicationContext(), null, throwable, false);
            }
        });
    }

    /**
     * The page count comes from the chat's total at a fixed 20 results per page; an empty chatId
     * does nothing.
     */
    private void getMessages(final String chatId, int totalCount) {
        // get messages for that chat
        if (!Utility.isEmpty(chatId)) {
            int results = 20;
            int page = 1;
            // round up number
            int totalPages = (int) Math.ceil((double) totalCount / (double) results);
            Timber.d("Total pages: " + totalPages);
            Response<ResponseWrapper<List<VMessage>>> messagesResponseWrapperResponse;
            // store for that chat into local SQL db
            MessageDataSource sourceM = new MessageDataSource(getApplicationContext());
            try {
                for (; page <= totalPages; page++) {
                    messagesResponseWrapperResponse = RestClient.get().getMessages(
                            chatId,
                            page,
                            results,
                            AppSettings.access_token).execute();
                    // Failed or bodyless pages are skipped without a broadcast, and paging
                    // continues.
                    if (messagesResponseWrapperResponse != null && messagesResponseWrapperResponse.isSuccessful()) {
                        ResponseWrapper<List<VMessage>> messagesResponseWrapper = messagesResponseWrapperResponse.body();
                        if (messagesResponseWrapper != null) {
                            sourceM.open();
                            if (!Utility.isEmpty(messagesResponseWrapper.getData())) {
                                for (VMessage vMessage :
                                        messagesResponseWrapper.getData()) {
                                    vMessage = FragmentChats.prepareMessage(getApplicationContext(), vMessage);
                                    // Same duplicate filter as in getAllMessages.
                                    if (vMessage != null &&
                                            sourceM.getMessageByMessageId(vMessage.messageId)
                                                    == null &&
                                            (("Support".equalsIgnoreCase(vMessage.nonce) &&
                                                    !"1849".equals(AppSettings.professional_id)) ||
                                                    sourceM.getMessageByNonce(vMessage.nonce)
                                                    == null)) {
                                        sourceM.createMessage(vMessage);
                                    }
                                }
                            }
                            sourceM.close();
                        }
                    }
                    // if this is the last page, send out the broadcast.
                    if (page == totalPages) {
                        // The success broadcast follows the last page number even if that page's
                        // request failed.
                        Intent i = new Intent(AppSettings.BROADCAST_MESSAGE);
                        getApplicationContext().sendBroadcast(i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Intent i = new Intent(AppSettings.BROADCAST_MESSAGE_FAILED);
                getApplicationContext().sendBroadcast(i);
            } finally {
                sourceM.close();
            }
        }
    }
}
