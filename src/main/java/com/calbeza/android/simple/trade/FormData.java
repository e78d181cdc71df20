package com.calbeza.android.simple.trade;

/**
 * The personal information fields shown and edited by PersonalInfoView.
 */
class FormData {
    final PersonalInfoView owner;
    String name = "", mobile = "", province = "", city = "", email = "", address = "", remark = "", memo = "";

    FormData(PersonalInfoView owner) {
        this.owner = owner;
    }
}
