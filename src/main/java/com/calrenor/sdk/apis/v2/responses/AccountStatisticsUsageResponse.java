/*
 * Carries account usage as five allowed/consumed pairs, one each for signatures, storage,
 * templates, users and workflows. Gson fills them from the statistics response, and afterwards
 * they are only read through getters.
 */
package com.calrenor.sdk.apis.v2.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

public class AccountStatisticsUsageResponse extends Response implements Serializable
{
    private Signatures signature;
    private Storage    storage;
    private Templates  template;
    private Users      user;
    private WorkFlows  workflow;

    /**
     * Each of the five getters returns null when the matching key is absent from the response.
     */
    public Signatures getSignatures()
    {
        return signature;
    }

    public Storage getStorage()
    {
        return storage;
    }

    public Templates getTemplates()
    {
        return template;
    }

    public Users getUsers()
    {
        return user;
    }

    public WorkFlows getWorkFlows()
    {
        return workflow;
    }

    /**
     * Each pair class has this same shape, and both values stay strings as received. Computing
     * what remains, for example allowed 10 and consumed 4 leaving 6, requires the caller to parse
     * them first.
     */
    public static class Users implements Serializable
    {

        private String  allowed;

        private String  consumed;

        public String getAllowed()
        {
            return allowed;
        }

        public String getConsumed()
        {
            return consumed;
        }

    }

    public static class Templates  implements Serializable
    {

        private String  allowed;
        private String  consumed;

        public String getAllowed()
        {
            return allowed;
        }

        public String getConsumed()
        {
            return consumed;
        }

    }

    public static class WorkFlows implements Serializable

    {

        private String  allowed;

        private String  consumed;

        public String getAllowed()
        {
            return allowed;
        }

        public String getConsumed()
        {
            return consumed;
        }

    }

    public static class Signatures implements Serializable

    {

        private String  allowed;

        private String  consumed;

        public String getAllowed()
        {
            return allowed;
        }

        public String getConsumed()
        {
            return consumed;
        }

    }

    public static class Storage implements Serializable
    {

        private String  allowed;

        private String  consumed;

        public String getAllowed()
        {
            return allowed;
        }

        public String getConsumed()
        {
            return consumed;
        }

    }
}
