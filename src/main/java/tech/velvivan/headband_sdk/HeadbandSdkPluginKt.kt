package tech.velvivan.headband_sdk
