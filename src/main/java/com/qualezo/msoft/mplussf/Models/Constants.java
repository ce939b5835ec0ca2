/*
 * Groups the enums shared by the models: app modules, four comment slots, invoice kinds and
 * document statuses. Comment and RefPayment store Modules and CommentTypes values.
 */
package com.qualezo.msoft.mplussf.Models;

public class Constants {
    public enum Modules {
        Sale,
        Order,
        Arrival,
        Cash,
        Move,
        Visit,
        Counting
    }

    public enum CommentTypes {
        Comment1,
        Comment2,
        Comment3,
        Comment4
    }

    public enum InvoiceType {
        Standart,
        Promotion,
        MutliSubPromotion;
    }

    public enum Statuses {
        New,
        Edited,
        Cancelled,
        Readonly,
        Printed,
        FromSystem
    }
}
