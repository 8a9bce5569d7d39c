/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.lorvono.user.model.AllTransactionModel;

public class Transactions {
}
