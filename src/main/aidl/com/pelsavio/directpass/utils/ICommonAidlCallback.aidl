package com.pelsavio.directpass.utils;

interface ICommonAidlCallback {
    void actionPerformed(int actionId);
}
