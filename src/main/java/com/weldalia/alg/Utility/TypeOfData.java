/*
 * Fixed set of data categories, with no fields or behaviour attached.
 */
package com.weldalia.alg.Utility;

public enum TypeOfData {
    Country,
    InviteFriends,
    OfferDetails,
    Mobile,
    Email,
    OperatorName,
    balance,
    History
}
