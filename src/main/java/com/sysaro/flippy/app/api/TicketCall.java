/*
 * Loads and redeems the user's tickets (receipts) through the server and reports outcomes to a
 * TicketInterface. Each request carries the stored user's token, and each callback calls
 * onRequestEnded before any data, detail or error callback. getTickets and getTicketList turn each
 * entry of a results array into a TicketItem via getTicket, which hands the nested deal to
 * DealCall for parsing. A detail field in a reply is treated as a server message and passed on as
 * text instead of data.
 */
package com.sysaro.flippy.app.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.interfaces.TicketInterface;
import com.sysaro.flippy.app.item.TicketItem;
import com.sysaro.flippy.app.persistence.DealsFeed;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class TicketCall {

    private User user;
    private Context context;

    public TicketCall(Context context) {
        this.context = context;
        this.user = new DataOperation(context).getUser();
    }

    /**
     * this method get the next or previous set of data
     */
    public void getTickets(String url, final TicketInterface ticketInterface) {
        Ion.with(context)
                .load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                ticketInterface.onRequestEnded();
                // Unlike the other methods here, a transport error and a null reply both fall into
                // the error branch.
                if ((e == null) && (result != null)) {
                    // A detail message takes precedence: when present, any results in the same
                    // reply are ignored. A reply with neither key gives only onRequestEnded.
                    if (result.has("detail")) {
                        String detail =
                                JsonDataManipulation.getStringJsonData(result, "detail");
                        ticketInterface.onReceivedDetail(detail);
                    } else if (result.has("results")) {
                        List<TicketItem> ticketItems = new ArrayList<>();
                        JsonArray jsonArray = result.getAsJsonArray("results");
                        for (JsonElement jsonElement : jsonArray) {
                            TicketItem ticketItem = getTicket(jsonElement.getAsJsonObject());
                            ticketItems.add(ticketItem);
                        }
                        // Tickets are delivered before the next-page URL, the reverse of the
                        // notification flow; a JSON null next marks the last page and no URL is
                        // reported.
                        ticketInterface.onReceivedTickets(ticketItems);
                        if (!result.get("next").isJsonNull()) {
                            String ticketsNextUrl =
                                    JsonDataManipulation.getStringJsonData(result, "next");
                            ticketInterface.onReceivedNextUrl(ticketsNextUrl);
                        }
                    }
                } else {
                    String error = context.getResources()
                            .getString(R.string.internet_connection_error_dialog_title);
                    ticketInterface.onReceivedError(error);
                }
            }
        });
    }

    public void getTicketList(String dealId, final TicketInterface ticketInterface) {
        // For deal id 17 this requests deals_feed/17/get_receipt/ under the base URL.
        String url = GlobalVariables.getBaseUrl().concat("deals_feed/" + dealId + "/get_receipt/");
        Ion.with(context)
                .load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        ticketInterface.onRequestEnded();
                        Log.e("TICKET_DETAIL", "" + result + e);
                        // The three checks below are independent, not an if-else chain: a reply
                        // counts as a ticket list only when it has no detail key, while a detail
                        // message and an error are each reported by their own check.
                        if ((e == null) && (result != null) && (!result.has("detail"))) {

                            List<TicketItem> ticketItems = new ArrayList<>();
                            JsonArray jsonArray = result.getAsJsonArray("results");
                            for (JsonElement jsonElement : jsonArray) {
                                TicketItem ticketItem = getTicket(jsonElement.getAsJsonObject());
                                ticketItems.add(ticketItem);
                            }
                            ticketInterface.onReceivedTickets(ticketItems);
                        }
                        if ((result != null) && (result.has("detail"))) {
                            String detail =
                                    JsonDataManipulation.getStringJsonData(result, "detail");
                            ticketInterface.onReceivedDetail(detail);
                        }
                        if (e != null) {
                            String error = context.getResources()
                                    .getString(R.string.internet_connection_error_dialog_title);
                            ticketInterface.onReceivedError(error);
                        }
                    }
                });
    }

    /**
     * this method gets tickets details from the json received from the server
     *
     * @return ticket item
     */
    public TicketItem getTicket(JsonObject jsonObject) {
        String id = JsonDataManipulation.getStringJsonData(jsonObject, "id");
        String orderNumber =
                JsonDataManipulation.getStringJsonData(jsonObject, "order_number");
        String dateRedeemed =
                JsonDataManipulation.getStringJsonData(jsonObject, "date_redeemed");
        String totalAmount =
                JsonDataManipulation.getStringJsonData(jsonObject, "total_amount");
        int quantity =
                JsonDataManipulation.getIntJsonData(jsonObject, "quantity");
        boolean isRedeemed =
                JsonDataManipulation.getBooleanJsonData(jsonObject, "is_redeemed");


        JsonObject jDeal = jsonObject.getAsJsonObject("deal");

        // The nested deal object is parsed by DealCall.getDeal, using a new DealCall instance for
        // each ticket.
        DealsFeed dealsFeed = new DealCall(context).getDeal(jDeal);

        return new TicketItem(id, orderNumber, dateRedeemed, dealsFeed,
                quantity, totalAmount, isRedeemed);
    }

    /**
     * Redeems a ticket by sending its receipt id to the server
     *
     * @param dealId the deal the ticket belongs to
     * @param ticketId the receipt id of the ticket
     */
    public void redeemTicket(String dealId, String ticketId,
                             final TicketInterface ticketInterface) {
        // The receipt id is sent in a JSON body as receipt_id to the deal's cancel_receipt path,
        // for example deals_feed/17/cancel_receipt/ for deal 17.
        String url = GlobalVariables.getBaseUrl().concat("deals_feed/" + dealId + "/cancel_receipt/");
        JsonObject paramObject = new JsonObject();
        paramObject.addProperty("receipt_id", ticketId);

        Ion.with(context)
                .load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .setJsonObjectBody(paramObject)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                Log.e("REQUEST_REDEEM", "" + result + e);
                ticketInterface.onRequestEnded();
                // Success is any reply without a detail key; the caller gets an empty TicketItem
                // that only signals completion and carries none of the ticket's data.
                if ((e == null) && (result != null) && (!result.has("detail"))) {
                    ticketInterface.onReceivedTicket(new TicketItem());
                }
                if ((result != null) && (result.has("detail"))) {
                    String detail =
                            JsonDataManipulation.getStringJsonData(result, "detail");
                    ticketInterface.onReceivedDetail(detail);
                }
                if (e != null) {
                    // Transport errors are reported with a generic connection message from the
                    // string resources, not with the exception text.
                    String error = context.getResources()
                            .getString(R.string.internet_connection_error_dialog_title);
                    ticketInterface.onReceivedError(error);
                }
            }
        });
    }
}
