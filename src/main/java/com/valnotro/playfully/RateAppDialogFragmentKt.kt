package com.valnotro.playfully
