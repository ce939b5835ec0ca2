/*
 * Maps an integer code to one of three question kinds.
 */
package com.qualezo.msoft.mplussf.Models.Question;

public enum QuestionType {
    WithVariant, Open, WithPhoto;

    /**
     * The codes 0, 1 and 2 follow the constants' declaration order. Any other value, such as 7 or
     * -1, falls back to WithVariant instead of throwing.
     */
    public static QuestionType toQuestionType(int value) {
        switch (value) {
            case 0:
                return WithVariant;

            case 1:
                return Open;

            case 2:

                return WithPhoto;

        }
        return WithVariant;
    }
}
