/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.lorvono.user.model.RegisterModel;

public class RegistrationDataModel {
}
