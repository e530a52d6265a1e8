package com.miletro.users.phoenix;

public final class R
{
    private R()
    {
    }
}
